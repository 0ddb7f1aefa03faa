/*
 * Records a call reference and observation time, with defaulted source, confidence and provenance
 * labels.
 */
package com.synovia.callpointer.signal

data class LogiLiveContext(
    val callRef: String,
    val observedAt: Long,
    val sourceType: String = "CLICKED_ROW",
    val confidence: String = "HIGH",
    val provenance: String = "LIVE_ACCESSIBILITY"
)

/*
 * Carries the values an overlay shows for one call, with nullable fields where data may be
 * missing.
 */
package com.synovia.callpointer.signal

data class OverlayDisplay(
    val fingerprint: String?,
    val source: String,
    val priceWon: Int?,
    val level: String?,
    val mode: String?,
    val automatic: Boolean,
)

/*
 * Describes one capture from start to end: why it ended, assigned and optional completion
 * evidence, string lists per stage, field names, amount, named settlement values and missing
 * entries.
 */
package com.synovia.callpointer.signal

data class CaptureSummary(
    val app: SupportedCallApp,
    val callRef: String,
    val started: Long,
    val ended: Long,
    val reason: CaptureEnd,
    val assignedEvidence: String,
    val completionEvidence: String?,
    val structures: Map<CaptureStage, List<String>>,
    val fields: Set<String>,
    val amount: Long?,
    val settlement: Map<String, Long>,
    val missing: List<String>,
)

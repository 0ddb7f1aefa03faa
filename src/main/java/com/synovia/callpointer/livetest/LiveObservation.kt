/*
 * One captured observation: time, package, window and node counts, truncation flag, text findings
 * and evidence; readout defaults to empty.
 */
package com.synovia.callpointer.livetest

data class LiveObservation(
    val at: Long, val packageName: String, val window: Int, val nodes: Int,
    val truncated: Boolean, val event: String, val rule: String, val clues: String,
    val extracted: String, val summary: String, val candidate: String,
    val lifecycle: String, val evidence: List<String>, val readout: String = ""
)

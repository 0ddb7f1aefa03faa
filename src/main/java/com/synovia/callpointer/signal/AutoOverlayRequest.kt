package com.synovia.callpointer.signal

/** Immutable overlay work item. */
data class AutoOverlayRequest(
    val id: Long,
    val fingerprint: String,
    val evaluation: CallSignalEvaluation,
)

package com.synovia.callpointer.signal

/** Refs that tie the field-test traces of one call together. */
data class TraceContext(
    val traceRef: String,
    val sessionRef: String? = null,
    val completionAttemptRef: String? = null,
)

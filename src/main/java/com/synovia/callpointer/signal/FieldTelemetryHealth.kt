package com.synovia.callpointer.signal

import java.util.concurrent.atomic.AtomicLong

/** Process-wide counters and times that the field-test heartbeat reports. */
object FieldTelemetryHealth {
    /** Telemetry items handed to a queue and not yet written. */
    val queue = AtomicLong()
    val dropped = AtomicLong()
    val retry = AtomicLong()
    @Volatile var lastUploadAttemptAt: Long? = null
    @Volatile var lastUploadSuccessAt: Long? = null
    @Volatile var lastUploadErrorCode: String? = null
    @Volatile var lastCandidateAt: Long? = null
    @Volatile var lastParserSuccessAt: Long? = null
    @Volatile var lastParserFailureAt: Long? = null
    @Volatile private var reportedQueue = 0

    /** A pending count is reported when it crosses into another band of 500 rows. */
    fun shouldReportQueue(count: Int): Boolean {
        val band = count / 500
        if (band == reportedQueue) return false
        reportedQueue = band
        return true
    }

    fun values(connected: Boolean, pending: Int): Map<String, Any?> = mapOf(
        "accessibilityConnected" to connected,
        "pendingCount" to pending,
        "queueDepth" to queue.get(),
        "droppedCount" to dropped.get(),
        "retryCount" to retry.get(),
        "lastUploadAttemptAt" to lastUploadAttemptAt,
        "lastUploadSuccessAt" to lastUploadSuccessAt,
        "lastUploadErrorCode" to lastUploadErrorCode,
        "lastCandidateAt" to lastCandidateAt,
        "lastParserSuccessAt" to lastParserSuccessAt,
        "lastParserFailureAt" to lastParserFailureAt,
    )
}

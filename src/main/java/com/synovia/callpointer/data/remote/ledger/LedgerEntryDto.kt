package com.synovia.callpointer.data.remote.ledger

/**
 * Ledger entry item. Every field is optional and defaults to null.
 */
data class LedgerEntryDto(
    val id: Long? = null,
    val tripId: Long? = null,
    val sourceApp: String? = null,
    val variant: String? = null,
    val completedAt: String? = null,
    val detectedAt: String? = null,
    val callType: String? = null,
    val displayedAmount: Long? = null,
    val grossAmount: Long? = null,
    val feeAmount: Long? = null,
    val netAmount: Long? = null,
    val departureSummary: String? = null,
    val destinationSummary: String? = null,
    val companyId: Long? = null,
    val status: String? = null,
    val entrySource: String? = null,
    val completionEvidence: String? = null,
    val traceRef: String? = null,
    val sessionRef: String? = null,
    val completionAttemptRef: String? = null,
    val revision: Int? = null,
    val potentialDuplicate: Long? = null,
    val original: LedgerOriginalDto? = null,
)

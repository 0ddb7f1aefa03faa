/*
 * Carries the fields for updating one ledger entry, named by id, together with the revision the
 * caller expects.
 */
package com.synovia.callpointer.data.remote.ledger

/**
 * Only confirm has a default; every other property, nullable or not, must be passed.
 */
data class LedgerUpdateRequest(
    val id: Long,
    val expectedRevision: Int,
    val sourceApp: String,
    val variant: String,
    val completedAt: Long,
    val callType: String,
    val displayedAmount: Long?,
    val grossAmount: Long?,
    val feeAmount: Long?,
    val netAmount: Long?,
    val departureSummary: String?,
    val destinationSummary: String?,
    val confirm: Boolean? = null
)

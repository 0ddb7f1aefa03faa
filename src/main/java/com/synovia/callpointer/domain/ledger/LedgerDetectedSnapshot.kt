/*
 * Immutable value for one detected entry, where source, variant, completion time and call type are
 * required but amounts, summaries and company id may be null.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerDetectedSnapshot(
    val sourceApp: LedgerSourceApp,
    val variant: String,
    val completedAt: Long,
    val callType: LedgerEntryCallType,
    val displayedAmount: Long?,
    val grossAmount: Long?,
    val feeAmount: Long?,
    val netAmount: Long?,
    val departureSummary: String?,
    val destinationSummary: String?,
    val companyId: Long?,
)

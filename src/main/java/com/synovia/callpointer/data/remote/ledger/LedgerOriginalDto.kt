/*
 * Carries a ledger entry's original values; every field is nullable with a null default, so any
 * subset of fields can be supplied.
 */
package com.synovia.callpointer.data.remote.ledger

data class LedgerOriginalDto(
    val sourceApp: String? = null,
    val variant: String? = null,
    val completedAt: String? = null,
    val callType: String? = null,
    val displayedAmount: Long? = null,
    val grossAmount: Long? = null,
    val feeAmount: Long? = null,
    val netAmount: Long? = null,
    val departureSummary: String? = null,
    val destinationSummary: String? = null,
    val companyId: Long? = null
)

/*
 * Holds the fields of an editable ledger entry and checks them all in one call through
 * LedgerEntryValidation.
 */
package com.synovia.callpointer.domain.ledger

/**
 * Amounts and summaries are nullable and default to null, and variant defaults to "UNKNOWN", which
 * must still pass both variant checks.
 */
data class LedgerEditDraft(
    val sourceApp: LedgerSourceApp,
    val variant: String = "UNKNOWN",
    val completedAt: Long,
    val callType: LedgerEntryCallType = LedgerEntryCallType.UNKNOWN,
    val displayedAmount: Long? = null,
    val grossAmount: Long? = null,
    val feeAmount: Long? = null,
    val netAmount: Long? = null,
    val departureSummary: String? = null,
    val destinationSummary: String? = null,
) {
    /**
     * Returns true only when every check passes; && stops at the first failure, so a completedAt
     * of zero or less fails before any validator runs.
     */
    fun valid(): Boolean =
        completedAt > 0L &&
            LedgerEntryValidation.variant(variant) &&
            LedgerEntryValidation.sourceVariant(sourceApp, variant) &&
            LedgerEntryValidation.amounts(
                displayed = displayedAmount,
                gross = grossAmount,
                fee = feeAmount,
                net = netAmount,
            ) &&
            LedgerEntryValidation.sourceAmounts(
                sourceApp = sourceApp,
                displayed = displayedAmount,
                net = netAmount,
            ) &&
            LedgerEntryValidation.summary(departureSummary) &&
            LedgerEntryValidation.summary(destinationSummary)
}

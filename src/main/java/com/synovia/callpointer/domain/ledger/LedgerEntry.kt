/*
 * LedgerEntry holds one ledger record: its amounts, place summaries, origin, status and revision.
 * It can check its own consistency and produce an editable copy. valid() combines basic range
 * checks with LedgerEntryValidation helpers, then applies rules that depend on whether the entry
 * was auto-detected or entered manually.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerEntry(
    val id: Long,
    val tripId: Long?,
    val sourceApp: LedgerSourceApp,
    val variant: String,
    val completedAt: Long,
    val detectedAt: Long?,
    val callType: LedgerEntryCallType,
    val displayedAmount: Long?,
    val grossAmount: Long?,
    val feeAmount: Long?,
    val netAmount: Long?,
    val departureSummary: String?,
    val destinationSummary: String?,
    val companyId: Long?,
    val status: LedgerEntryStatus,
    val entrySource: LedgerEntrySource,
    val completionEvidence: String?,
    val traceRef: String?,
    val sessionRef: String?,
    val completionAttemptRef: String?,
    val revision: Int,
    val potentialDuplicate: Long?,
    val original: LedgerDetectedSnapshot?,
) {
    /**
     * Returns true only when every condition holds. tripId is nullable in the type, yet a valid
     * entry needs it present and positive, so tripId = null gives false. companyId and
     * potentialDuplicate may be null, but when set they must be positive.
     */
    fun valid(): Boolean =
        id > 0L && revision > 0 && completedAt > 0L &&
            LedgerEntryValidation.variant(variant) &&
            LedgerEntryValidation.sourceVariant(sourceApp, variant) &&
            LedgerEntryValidation.amounts(
                displayedAmount,
                grossAmount,
                feeAmount,
                netAmount,
            ) &&
            LedgerEntryValidation.sourceAmounts(sourceApp, displayedAmount, netAmount) &&
            LedgerEntryValidation.summary(departureSummary) &&
            LedgerEntryValidation.summary(destinationSummary) &&
            tripId != null && tripId > 0L &&
            (companyId == null || companyId > 0L) &&
            (potentialDuplicate == null || potentialDuplicate > 0L) && when (entrySource) {
                // An auto-detected entry needs a positive detection time, one of the two accepted
                // evidence values and a valid original snapshot, and it may not carry either
                // manual status.
                LedgerEntrySource.AUTO_DETECTED ->
                    detectedAt != null &&
                        detectedAt > 0L &&
                        completionEvidence in setOf("SUCCESS_ALERT", "COMPLETED_DETAIL") &&
                        original != null &&
                        LedgerEntryValidation.original(original) &&
                        status !in setOf(LedgerEntryStatus.MANUAL_DRAFT, LedgerEntryStatus.MANUAL_CONFIRMED)
                // A manual entry must have no detection time, evidence or snapshot, and it may not
                // use DETECTED or CONFIRMED.
                LedgerEntrySource.MANUAL ->
                    detectedAt == null &&
                        completionEvidence == null &&
                        original == null &&
                        status !in setOf(LedgerEntryStatus.DETECTED, LedgerEntryStatus.CONFIRMED)
            }

    /**
     * Copies only the ten user-editable fields, passed by position, so their order must match
     * LedgerEditDraft's parameters.
     */
    fun editable(): LedgerEditDraft = LedgerEditDraft(
        sourceApp,
        variant,
        completedAt,
        callType,
        displayedAmount,
        grossAmount,
        feeAmount,
        netAmount,
        departureSummary,
        destinationSummary,
    )
}

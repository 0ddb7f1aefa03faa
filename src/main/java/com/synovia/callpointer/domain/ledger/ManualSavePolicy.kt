/*
 * Verifies a manual ledger save by normalizing the submitted draft and comparing each field with
 * the saved entry's editable values, yielding MATCH, DIFFERENT or UNVERIFIABLE. correction then
 * uses the resulting difference set to rebuild a draft from the latest values.
 */
package com.synovia.callpointer.domain.ledger

object ManualSavePolicy {

    fun normalized(value: LedgerEditDraft): LedgerEditDraft {
        // For LOGI, a missing gross falls back to the displayed amount; other apps keep gross as
        // given.
        val gross = when (value.sourceApp) {
            LedgerSourceApp.LOGI -> value.grossAmount ?: value.displayedAmount
            else -> value.grossAmount
        }
        val net = when (value.sourceApp) {
            // LOGI derives net from the gross resolved above minus fee, e.g. gross 12000 and fee
            // 2400 give 9600; if either is null, net stays null.
            LedgerSourceApp.LOGI -> value.netAmount ?: run {
                val fee = value.feeAmount
                if (gross != null && fee != null) gross - fee else null
            }
            // KAKAO and TMAP treat the displayed amount as net when net is missing.
            LedgerSourceApp.KAKAO, LedgerSourceApp.TMAP -> value.netAmount ?: value.displayedAmount
            else -> value.netAmount
        }

        return value.copy(
            grossAmount = gross,
            netAmount = net,
            departureSummary = value.departureSummary.normalizedSummary(),
            destinationSummary = value.destinationSummary.normalizedSummary(),
        )
    }

    /**
     * CONFIRM maps to null because compare checks it against the entry status instead.
     */
    fun value(value: LedgerEditDraft, field: ManualField): Any? = when (field) {
        ManualField.APP -> value.sourceApp
        ManualField.VARIANT -> value.variant
        ManualField.TIME -> value.completedAt
        ManualField.TYPE -> value.callType
        ManualField.DISPLAYED -> value.displayedAmount
        ManualField.GROSS -> value.grossAmount
        ManualField.FEE -> value.feeAmount
        ManualField.NET -> value.netAmount
        ManualField.ORIGIN -> value.departureSummary
        ManualField.DESTINATION -> value.destinationSummary
        ManualField.CONFIRM -> null
    }

    fun compare(draft: ManualLedgerDraft, receipt: ManualReceipt): ManualComparison {
        // A draft payment context that differs from the receipt's makes the save unverifiable
        // before any field is compared, reporting DISPLAYED as missing.
        if (draft.paymentContext != null && draft.paymentContext != receipt.paymentContext) {
            return ManualComparison(
                result = ManualMatch.UNVERIFIABLE,
                differences = emptySet(),
                missing = setOf(ManualField.DISPLAYED),
            )
        }

        val submitted = normalized(draft.values)
        val saved = receipt.entry.editable()
        val differences = ManualField.entries.filter { field ->
            if (field in receipt.missing) return@filter false
            if (field == ManualField.CONFIRM) {
                // The saved status must be exactly the one the confirm flag asks for.
                return@filter receipt.entry.status !=
                    if (draft.confirm) LedgerEntryStatus.MANUAL_CONFIRMED else LedgerEntryStatus.MANUAL_DRAFT
            }
            value(submitted, field) != value(saved, field)
        }.toSet()
        // Missing fields take precedence, so the result is UNVERIFIABLE even when differences were
        // also found.
        val match = when {
            receipt.missing.isNotEmpty() -> ManualMatch.UNVERIFIABLE
            differences.isNotEmpty() -> ManualMatch.DIFFERENT
            else -> ManualMatch.MATCH
        }
        return ManualComparison(match, differences, receipt.missing)
    }

    /**
     * Only fields in the difference set are taken from the submitted values; CONFIRM and missing
     * fields keep the latest draft's values.
     */
    fun correction(latest: LedgerEditDraft, review: ManualSaveReview): LedgerEditDraft {
        val submitted = review.submitted.values
        val differences = review.comparison.differences
        return latest.copy(
            sourceApp = if (ManualField.APP in differences) submitted.sourceApp else latest.sourceApp,
            variant = if (ManualField.VARIANT in differences) submitted.variant else latest.variant,
            completedAt = if (ManualField.TIME in differences) submitted.completedAt else latest.completedAt,
            callType = if (ManualField.TYPE in differences) submitted.callType else latest.callType,
            displayedAmount = if (ManualField.DISPLAYED in differences) submitted.displayedAmount else latest.displayedAmount,
            grossAmount = if (ManualField.GROSS in differences) submitted.grossAmount else latest.grossAmount,
            feeAmount = if (ManualField.FEE in differences) submitted.feeAmount else latest.feeAmount,
            netAmount = if (ManualField.NET in differences) submitted.netAmount else latest.netAmount,
            departureSummary = if (ManualField.ORIGIN in differences) submitted.departureSummary else latest.departureSummary,
            destinationSummary = if (ManualField.DESTINATION in differences) submitted.destinationSummary else latest.destinationSummary,
        )
    }

    /**
     * Trims only space characters, and turns an empty or all-space summary into null.
     */
    private fun String?.normalizedSummary(): String? = this?.trim(' ')?.takeIf { it.isNotEmpty() }
}

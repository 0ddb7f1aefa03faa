/*
 * Validates amounts, summary text and variant codes for ledger entries and detected snapshots.
 * original combines the other checks for one snapshot and also requires a positive completedAt,
 * plus a positive companyId when one is present. Each check returns false rather than throwing.
 */
package com.synovia.callpointer.domain.ledger

object LedgerEntryValidation {
    private const val MAX_SUMMARY_CODE_POINTS = 160

    fun amounts(displayed: Long?, gross: Long?, fee: Long?, net: Long?): Boolean {
        val values = listOfNotNull(displayed, gross, fee, net)
        // Every non-null amount must lie between 0 and 1,000,000,000 inclusive, and nulls are
        // skipped, so four nulls pass.
        if (values.any { it !in 0..1_000_000_000L }) return false
        if (gross != null && fee != null && fee > gross) return false
        // This applies only when all three are known: gross 10000 with fee 2000 requires net 8000.
        if (gross != null && fee != null && net != null && net != gross - fee) return false
        return true
    }

    /**
     * For TMAP and KAKAO, a known displayed amount must equal net, and every other app passes.
     */
    fun sourceAmounts(sourceApp: LedgerSourceApp, displayed: Long?, net: Long?): Boolean =
        sourceApp !in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO) ||
            displayed == null || net == displayed

    fun original(value: LedgerDetectedSnapshot): Boolean {
        val summariesOk = summary(value.departureSummary) && summary(value.destinationSummary)
        val companyOk = value.companyId == null || value.companyId > 0
        val amountsOk = amounts(
            value.displayedAmount,
            value.grossAmount,
            value.feeAmount,
            value.netAmount
        ) && sourceAmounts(value.sourceApp, value.displayedAmount, value.netAmount)
        val variantOk = variant(value.variant) && sourceVariant(value.sourceApp, value.variant)
        return value.completedAt > 0 && amountsOk && summariesOk && companyOk && variantOk
    }

    fun summary(value: String?): Boolean =
        value == null || (
            value.codePointCount(0, value.length) <= MAX_SUMMARY_CODE_POINTS &&
                value.none(Char::isISOControl)
            )

    /**
     * matches needs the whole string to fit, so only 1 to 32 uppercase ASCII letters, digits or
     * underscores pass.
     */
    fun variant(value: String): Boolean =
        value.matches(Regex("[A-Z0-9_]{1,32}"))

    fun sourceVariant(sourceApp: LedgerSourceApp, variant: String): Boolean {
        // The when has no else branch, so adding a LedgerSourceApp constant stops compilation
        // until it is listed here.
        val allowed = when (sourceApp) {
            LedgerSourceApp.LOGI -> setOf("D1", "D2", "D3", "UNKNOWN")
            LedgerSourceApp.ICON -> setOf("A", "B", "C", "UNKNOWN")
            LedgerSourceApp.CALLMANER -> setOf("CALLMANER_1", "CALLMANER_2", "UNKNOWN")
            LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO, LedgerSourceApp.OTHER -> setOf("UNKNOWN")
        }
        return variant in allowed
    }
}

/*
 * Classifies a source app and variant string into an automation status.
 */
package com.synovia.callpointer.domain.ledger

object LedgerAutomationPolicy {
    /**
     * Pairs listed here yield TRACE_ONLY; LOGI with D1 is checked first and is not listed.
     */
    private val traceOnly = setOf(
        LedgerSourceApp.LOGI to "D2",
        LedgerSourceApp.LOGI to "D3",
        LedgerSourceApp.CALLMANER to "CALLMANER_1",
        LedgerSourceApp.CALLMANER to "CALLMANER_2",
        LedgerSourceApp.ICON to "A",
        LedgerSourceApp.ICON to "B",
        LedgerSourceApp.ICON to "C",
        LedgerSourceApp.TMAP to "UNKNOWN",
        LedgerSourceApp.KAKAO to "UNKNOWN",
    )

    fun status(sourceApp: LedgerSourceApp, variant: String): LedgerAutomationStatus = when {
        sourceApp == LedgerSourceApp.LOGI && variant == "D1" -> LedgerAutomationStatus.AUTO_READY
        // Pairs compare by value, so ICON to "B" matches while an unlisted pair such as ICON to
        // "D" falls to MANUAL_ONLY.
        sourceApp to variant in traceOnly -> LedgerAutomationStatus.TRACE_ONLY
        else -> LedgerAutomationStatus.MANUAL_ONLY
    }
}

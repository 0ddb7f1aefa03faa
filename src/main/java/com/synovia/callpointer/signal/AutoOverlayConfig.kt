/*
 * Immutable limits for automatic overlays: duplicate and close-suppression timers, required
 * confidence, and the one candidate source each app may trigger from.
 */
package com.synovia.callpointer.signal

data class AutoOverlayConfig(
    val duplicateWindowMs: Long = 3_000,
    val closeSuppressionMs: Long = 20_000,
    val allowedConfidence: ParseConfidence = ParseConfidence.HIGH,
    val allowedSources: Map<SupportedCallApp, CandidateSource> = mapOf(
        SupportedCallApp.CALLMANER to CandidateSource.POPUP,
        SupportedCallApp.LOGI to CandidateSource.CLICKED_ROW,
        SupportedCallApp.ICON to CandidateSource.ICON_DETAIL,
        SupportedCallApp.TMAP to CandidateSource.TMAP_PRE_ACCEPT,
        SupportedCallApp.KAKAO to CandidateSource.KAKAO_PRE_ACCEPT,
    ),
    val candidateMaxAgeMs: Long = 15_000,
) {
    init {
        // Construction throws IllegalArgumentException unless the duplicate window is positive,
        // suppression lasts at least that long, and the age limit is positive.
        require(
            duplicateWindowMs > 0 &&
                closeSuppressionMs >= duplicateWindowMs &&
                candidateMaxAgeMs > 0,
        )
    }
}

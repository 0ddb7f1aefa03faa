/*
 * Confirms a candidate only if it parsed with SUCCESS and HIGH confidence. It must also come from
 * the single source type that its app accepts. Candidates from any other app are never confirmed.
 */
package com.synovia.callpointer.signal

object CallSelectionPolicy {
    fun confirms(c: CallCandidate): Boolean {
        if (c.status != CandidateStatus.SUCCESS || c.confidence != ParseConfidence.HIGH) return false
        return when (c.sourceApp) {
            SupportedCallApp.LOGI -> c.sourceType == CandidateSource.CLICKED_ROW
            SupportedCallApp.CALLMANER -> c.sourceType == CandidateSource.POPUP
            SupportedCallApp.ICON -> c.sourceType == CandidateSource.ICON_DETAIL
            SupportedCallApp.TMAP -> c.sourceType == CandidateSource.TMAP_PRE_ACCEPT
            SupportedCallApp.KAKAO -> c.sourceType == CandidateSource.KAKAO_PRE_ACCEPT
            else -> false
        }
    }
}

package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.SupportedCallApp

data class CandidateParseResult(
    val candidates: List<CallCandidate>,
    val issues: List<String> = emptyList(),
    val label: String? = null,
)

data class CandidateUiState(
    val candidates: List<CallCandidate> = emptyList(),
    val recent: List<CallCandidate> = emptyList(),
    val label: String? = null,
    val issues: List<String> = emptyList(),
)

/** The same call read again (from another source or later) has the same identity. */
data class CandidateIdentity(
    val app: SupportedCallApp,
    val departure: String,
    val destination: String,
    val priceWon: Int?,
    val distanceKm: Double?,
) {
    constructor(candidate: CallCandidate) : this(
        candidate.sourceApp,
        CallTextNormalizer.normalize(candidate.departure),
        CallTextNormalizer.normalize(candidate.destination),
        candidate.priceWon,
        candidate.distanceKm,
    )
}

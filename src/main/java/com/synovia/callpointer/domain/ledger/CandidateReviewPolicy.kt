/*
 * Decides which assignment candidates need review: it flags stale empty candidates, finds and
 * ranks candidates that likely describe the same assignment, and maps each state to a display
 * label. related first keeps only candidates with the same owner, source app, package and variant
 * that are not excluded. It then either demands an exact order-hash key or scores route, amount
 * and payment matches within a time window.
 */
package com.synovia.callpointer.domain.ledger

import kotlin.math.abs

object CandidateReviewPolicy {
    private const val SIX_HOURS = 6 * 60 * 60 * 1000L
    private const val THIRTY_MINUTES = 30 * 60 * 1000L

    /**
     * True only for a candidate awaiting completion with no submission, ledger link, order hash,
     * route or positive amount, last seen more than six hours before now.
     */
    fun pastUnidentified(candidate: AssignmentCandidate, now: Long): Boolean =
        candidate.state == CandidateState.NEEDS_COMPLETION &&
            candidate.submitted == null &&
            candidate.ledgerId == null &&
            candidate.identityStrength != "APK_ORDER_HASH" &&
            candidate.departure.isNullOrBlank() &&
            candidate.destination.isNullOrBlank() &&
            (candidate.amount ?: 0L) <= 0L &&
            (now - candidate.lastSeen) > SIX_HOURS

    fun related(selected: AssignmentCandidate, all: List<AssignmentCandidate>): List<Related> =
        all.mapNotNull { candidate ->
            if (
                candidate.id == selected.id ||
                candidate.owner != selected.owner ||
                candidate.sourceApp != selected.sourceApp ||
                candidate.packageName != selected.packageName ||
                candidate.variant != selected.variant ||
                candidate.state == CandidateState.EXCLUDED
            ) return@mapNotNull null
            // When both sides carry an app order hash, only an exact key match counts.
            if (selected.identityStrength == "APK_ORDER_HASH" && candidate.identityStrength == "APK_ORDER_HASH") {
                return@mapNotNull if (!selected.identityKey.isNullOrBlank() && selected.identityKey == candidate.identityKey) Related(candidate, listOf("앱 오더 참조 일치"), 100) else null
            }
            // A candidate with no route and no positive amount has nothing to compare, so it is
            // dropped.
            val hasSummary = !candidate.departure.isNullOrBlank() || !candidate.destination.isNullOrBlank() || (candidate.amount ?: 0L) > 0L
            if (!hasSummary) return@mapNotNull null
            // Only candidates first seen within six hours of the selected one go on; delta keeps
            // the gap for the reason label and ranking.
            val delta = abs(selected.firstSeen - candidate.firstSeen).takeIf { it <= SIX_HOURS } ?: return@mapNotNull null
            val summary = !selected.departure.isNullOrBlank() && !selected.destination.isNullOrBlank() && selected.departure == candidate.departure && selected.destination == candidate.destination
            val amount = (selected.amount ?: 0L) > 0L && selected.amount == candidate.amount && selected.unit == candidate.unit &&
                selected.meaning != CandidateAmountMeaning.UNKNOWN && selected.meaning == candidate.meaning
            val payment = selected.payment != CandidatePayment.UNKNOWN && selected.payment == candidate.payment
            // A route match alone is enough; otherwise amount and payment must both match within
            // thirty minutes.
            if (!summary && !(amount && payment && delta <= THIRTY_MINUTES)) return@mapNotNull null
            val reasons = buildList {
                if (summary) add("출발·도착 요약 일치")
                if (amount) add("표시금액·단위·의미 일치")
                if (payment) add("결제방식 일치")
                add(if (delta <= THIRTY_MINUTES) "30분 이내 관측" else "6시간 이내 관측")
            }
            // Example: route and payment match without amount gives 50 + 0 + 10 = 60, below a hash
            // match at 100; results then sort by score descending, smaller time gap, then id.
            Related(candidate, reasons, (if (summary) 50 else 0) + (if (amount) 20 else 0) + (if (payment) 10 else 0))
        }.sortedWith(compareByDescending<Related> { it.score }.thenBy { abs(selected.firstSeen - it.candidate.firstSeen) }.thenBy { it.candidate.id })

    fun state(candidate: AssignmentCandidate): String = when (candidate.state) {
        CandidateState.NEEDS_COMPLETION -> "완료 확인 필요"
        CandidateState.RESULT_UNKNOWN -> "저장 결과 확인 필요"
        CandidateState.LINKED -> "저장됨"
        CandidateState.EXCLUDED -> "제외됨"
    }

    data class Related(val candidate: AssignmentCandidate, val reasons: List<String>, val score: Int)
}

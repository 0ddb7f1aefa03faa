package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.AssignmentFields
import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SignalAmountBasis
import com.synovia.callpointer.signal.SupportedCallApp

/**
 * Kakao driver pre-accept screen: 출발/도착 labels each followed by their place, one money label
 * (실제수익/실수익/수익 after fee, 예상요금/확정요금 as fare) followed by its amount in P or 원, and an
 * accept button. The app's own minutes ("약 25분") are kept as APP_PROVIDED.
 */
class KakaoParser : CallCandidateParser {
    private val profitLabels = setOf("실제수익", "실수익", "수익")
    private val fareLabels = setOf("예상요금", "확정요금")

    override fun parse(snapshot: CallScreenSnapshot, recentRoots: List<CallScreenSnapshot>): CandidateParseResult {
        if (snapshot.sourceApp != SupportedCallApp.KAKAO || snapshot.kind != "ROOT_WINDOW") return CandidateParseResult(emptyList())
        val texts = AssignmentFields.texts(snapshot.nodes.filter(CallNodeSummary::visible))
        if (texts.none { it == "콜 수락하기" || it == "수락" }) return CandidateParseResult(emptyList(), listOf("KAKAO 수락 전 화면 대기"))
        fun after(labels: Set<String>): Pair<String, String>? = texts.indices
            .filter { AssignmentFields.label(texts[it]) in labels && it < texts.lastIndex }
            .singleOrNull()?.let { AssignmentFields.label(texts[it]) to texts[it + 1] }
        val departure = after(setOf("출발"))?.second ?: return CandidateParseResult(emptyList(), listOf("KAKAO 출발 없음"))
        val destination = after(setOf("도착"))?.second ?: return CandidateParseResult(emptyList(), listOf("KAKAO 도착 없음"))
        val amountField = after(profitLabels) ?: after(fareLabels)
        val money = amountField?.second?.let { AssignmentFields.money(it) }
        val price = money?.amount?.takeIf { it in 1..Int.MAX_VALUE }?.toInt()
        val minutes = texts.mapNotNull { CallTextNormalizer.minutes(it.removePrefix("약 ").removeSuffix(" 운행")) }.distinct().singleOrNull()
        val distance = texts.filter { it.endsWith("km") }.mapNotNull { CallTextNormalizer.distance(it.removePrefix("약 ")) }.singleOrNull()
        val complete = price != null && !snapshot.truncated
        return CandidateParseResult(listOf(CallCandidate(
            sourceApp = SupportedCallApp.KAKAO,
            departure = departure,
            destination = destination,
            priceWon = price,
            distanceKm = distance,
            estimatedMinutes = minutes,
            rawText = rowRaw(snapshot.nodes),
            detectedAt = snapshot.timestamp,
            sourceType = CandidateSource.KAKAO_PRE_ACCEPT,
            confidence = if (complete) ParseConfidence.HIGH else if (snapshot.truncated) ParseConfidence.LOW else ParseConfidence.MEDIUM,
            sourceSnapshotId = snapshot.fingerprint,
            status = if (complete) CandidateStatus.SUCCESS else CandidateStatus.PARTIAL,
            issues = buildList {
                if (price == null) add("금액 미확인")
                if (minutes == null) add("운행시간 미확인")
                if (snapshot.truncated) add("원본 Snapshot 일부 수집")
            },
            paymentType = when {
                texts.any { it == "현금" } -> PaymentType.CASH
                texts.any { it == "카드" } -> PaymentType.CARD
                else -> PaymentType.UNKNOWN
            },
            displayedAmount = amountField?.second,
            callType = if (texts.any { "탁송" in it || "딜리버리" in it }) "DELIVERY" else null,
            displayedUnit = money?.unit,
            amountBasis = when (amountField?.first) {
                in profitLabels -> SignalAmountBasis.AFTER_FEE
                in fareLabels -> SignalAmountBasis.GROSS
                else -> SignalAmountBasis.UNKNOWN
            },
        )), label = "KAKAO_PRE_ACCEPT")
    }
}

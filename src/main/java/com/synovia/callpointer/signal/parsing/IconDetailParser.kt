package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.AssignmentFields
import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.DistanceType
import com.synovia.callpointer.signal.IconVariant
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SignalAmountBasis
import com.synovia.callpointer.signal.SupportedCallApp

/**
 * Parses the ICON order detail that asks "배차 하시겠습니까?" into one ICON_DETAIL candidate. The pickup
 * distance is borrowed from the single matching list row of a recent root of the same package.
 */
class IconDetailParser : CallCandidateParser {
    private val labels = setOf("출발지", "도착지", "요금", "요금구분", "발주처", "오더번호")

    override fun parse(snapshot: CallScreenSnapshot, recentRoots: List<CallScreenSnapshot>): CandidateParseResult {
        if (snapshot.sourceApp != SupportedCallApp.ICON || snapshot.kind != "ROOT_WINDOW" || snapshot.truncated) {
            return CandidateParseResult(emptyList(), listOf("ICON 상세 Snapshot 대기"))
        }
        val texts = AssignmentFields.texts(snapshot.nodes.filter(CallNodeSummary::visible))
        if ("오더정보" !in texts) return CandidateParseResult(emptyList(), listOf("ICON 상세 오더정보 없음"))
        // A label counts only when exactly one value follows it and that value is not another label.
        val values = linkedMapOf<String, String>()
        texts.forEachIndexed { index, text ->
            val label = AssignmentFields.label(text)
            val next = texts.getOrNull(index + 1) ?: return@forEachIndexed
            if (label !in labels || AssignmentFields.label(next) in labels) return@forEachIndexed
            if (values.put(label, next) != null) return CandidateParseResult(emptyList(), listOf("ICON 상세 항목 중복"))
        }
        val departure = values["출발지"] ?: return CandidateParseResult(emptyList(), listOf("ICON 상세 출발지 없음"))
        val destination = values["도착지"] ?: return CandidateParseResult(emptyList(), listOf("ICON 상세 도착지 없음"))
        val fareText = values["요금"]
        val fare = fareText?.let { AssignmentFields.money(it, "원", strict = true) }?.takeIf { it.unit == "원" }?.amount
            ?.takeIf { it in 1..Int.MAX_VALUE }?.toInt()
        val row = recentRoots
            .filter { it.packageName == snapshot.packageName && it.kind == "ROOT_WINDOW" && it !== snapshot }
            .sortedByDescending { it.timestamp }
            .firstNotNullOfOrNull { root ->
                IconParser().parse(root, emptyList()).candidates
                    .filter { it.sourceType == CandidateSource.LIST_ROW && it.destination == CallTextNormalizer.normalize(destination) && (fare == null || it.priceWon == fare) }
                    .singleOrNull()
            }
        val payment = values["요금구분"].orEmpty()
        val delivery = texts.any(IconCallTypeMarker::isDelivery)
        val issues = buildList {
            if (fare == null) add("금액 미확인")
            add("운행 예상시간 미확보")
            if (row == null) add("선택 목록 행 미확인 · 접근거리 없음")
        }
        return CandidateParseResult(listOf(CallCandidate(
            sourceApp = SupportedCallApp.ICON,
            departure = CallTextNormalizer.normalize(departure),
            destination = CallTextNormalizer.normalize(destination),
            priceWon = fare,
            distanceKm = row?.distanceKm,
            estimatedMinutes = null,
            rawText = rowRaw(snapshot.nodes),
            detectedAt = snapshot.timestamp,
            sourceType = CandidateSource.ICON_DETAIL,
            confidence = if (fare != null) ParseConfidence.HIGH else ParseConfidence.MEDIUM,
            sourceSnapshotId = snapshot.fingerprint,
            status = if (fare != null) CandidateStatus.SUCCESS else CandidateStatus.PARTIAL,
            issues = issues,
            paymentType = when {
                payment.contains("후불") -> PaymentType.POSTPAID
                payment.contains("현금") -> PaymentType.CASH
                payment.contains("카드") -> PaymentType.CARD
                else -> row?.paymentType ?: PaymentType.UNKNOWN
            },
            supportingSnapshotId = row?.sourceSnapshotId,
            displayedAmount = fareText,
            callType = if (delivery) "탁송" else null,
            distanceType = if (row != null) DistanceType.PICKUP_DISTANCE else DistanceType.UNKNOWN,
            displayedUnit = "원",
            amountBasis = SignalAmountBasis.GROSS,
            iconVariant = IconVariant.fromPackage(snapshot.packageName),
            fareFieldVerified = fare != null,
        )))
    }
}

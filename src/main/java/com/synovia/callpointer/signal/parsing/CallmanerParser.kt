package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.AssignmentFields
import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CallmanerVariant
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SupportedCallApp

/**
 * Callmaner: the call list (a visible rvCallList RecyclerView as the first node) gives LIST_ROW
 * candidates with their row bounds; the pre-accept popup (label/value pairs with a 수락 button) gives
 * the one POPUP candidate that may confirm and auto-show. The assigned detail has no 수락 button and
 * belongs to AssignmentCandidateParser.
 */
class CallmanerParser : CallCandidateParser {
    override fun parse(snapshot: CallScreenSnapshot, recentRoots: List<CallScreenSnapshot>): CandidateParseResult {
        val variant = CallmanerVariant.fromPackage(snapshot.packageName)
        if (snapshot.sourceApp != SupportedCallApp.CALLMANER || variant == CallmanerVariant.UNKNOWN || snapshot.kind != "ROOT_WINDOW") {
            return CandidateParseResult(emptyList())
        }
        val nodes = snapshot.nodes
        val first = nodes.firstOrNull() ?: return CandidateParseResult(emptyList())
        if (first.visible && first.className == "androidx.recyclerview.widget.RecyclerView" &&
            first.viewId == "${snapshot.packageName}:id/rvCallList"
        ) {
            val rows = directChildren(nodes, 0).mapNotNull { row(snapshot, variant, subtree(nodes, it)) }
            return CandidateParseResult(rows, if (rows.isEmpty()) listOf("CALLMANER 목록 행 없음/형식 미확인") else emptyList(), "${variant.name}_LIST")
        }
        return popup(snapshot, variant)
    }

    /** A list row: its visible texts hold one fare, at most one distance, then departure and destination. */
    private fun row(s: CallScreenSnapshot, variant: CallmanerVariant, n: List<CallNodeSummary>): CallCandidate? {
        val root = n.firstOrNull()?.takeIf { it.visible } ?: return null
        val texts = n.filter { it.visible && it.text.isNotBlank() }.map { CallTextNormalizer.normalize(it.text) }
        val prices = texts.filter { it.endsWith("원") && CallTextNormalizer.price(it) != null }
        val distances = texts.filter { CallTextNormalizer.distance(it) != null && it.endsWith("km", ignoreCase = true) }
        val minutes = texts.mapNotNull(CallTextNormalizer::minutes)
        val places = texts - prices.toSet() - distances.toSet() - texts.filter { CallTextNormalizer.minutes(it) != null }.toSet()
        if (prices.size > 1 || distances.size > 1 || places.size != 2) return null
        val price = prices.singleOrNull()?.let(CallTextNormalizer::price)
        return CallCandidate(
            sourceApp = SupportedCallApp.CALLMANER,
            departure = places[0],
            destination = places[1],
            priceWon = price?.won,
            distanceKm = distances.singleOrNull()?.let(CallTextNormalizer::distance),
            estimatedMinutes = minutes.singleOrNull(),
            rawText = rowRaw(n),
            detectedAt = s.timestamp,
            sourceType = CandidateSource.LIST_ROW,
            confidence = if (s.truncated) ParseConfidence.LOW else ParseConfidence.MEDIUM,
            sourceSnapshotId = s.fingerprint,
            status = CandidateStatus.PARTIAL,
            issues = buildList {
                add("목록 행 · 자동 표시 제외")
                if (price == null) add("금액 미확인")
                if (s.truncated) add("원본 Snapshot 일부 수집")
            },
            paymentType = price?.payment ?: PaymentType.UNKNOWN,
            displayedAmount = prices.singleOrNull(),
            callmanerVariant = variant,
            rowBounds = root.bounds,
        )
    }

    /** The pre-accept popup: title/titleval pairs (출발지, 도착지, 요금 ...) and a visible 수락 button. */
    private fun popup(s: CallScreenSnapshot, variant: CallmanerVariant): CandidateParseResult {
        val nodes = s.nodes.filter(CallNodeSummary::visible)
        val accept = nodes.any { it.clickable && CallTextNormalizer.normalize(it.text) == "수락" }
        if (!accept) return CandidateParseResult(emptyList(), listOf("CALLMANER 목록/수락 팝업 대기"))
        val values = linkedMapOf<String, String>()
        for (index in 0 until nodes.lastIndex) {
            if (nodes[index].viewId != "${s.packageName}:id/title" || nodes[index + 1].viewId != "${s.packageName}:id/titleval") continue
            val label = AssignmentFields.label(nodes[index].text)
            if (values.put(label, CallTextNormalizer.normalize(nodes[index + 1].text)) != null) {
                return CandidateParseResult(emptyList(), listOf("CALLMANER 팝업 항목 중복"))
            }
        }
        val departure = values["출발지"]?.takeIf(String::isNotBlank) ?: return CandidateParseResult(emptyList(), listOf("CALLMANER 팝업 출발지 없음"))
        val destination = values["도착지"]?.takeIf(String::isNotBlank) ?: return CandidateParseResult(emptyList(), listOf("CALLMANER 팝업 도착지 없음"))
        val fare = values["요금"]?.let(AssignmentFields::callmanerFare)?.takeIf { it.unit == "원" }?.amount
            ?.takeIf { it in 1..Int.MAX_VALUE }?.toInt()
        val minutes = values.entries.filter { "시간" in it.key }.mapNotNull { CallTextNormalizer.minutes(it.value) }.singleOrNull()
        val payment = values["요금구분"].orEmpty()
        val complete = fare != null && !s.truncated
        return CandidateParseResult(listOf(CallCandidate(
            sourceApp = SupportedCallApp.CALLMANER,
            departure = departure,
            destination = destination,
            priceWon = fare,
            distanceKm = null,
            estimatedMinutes = minutes,
            rawText = rowRaw(nodes),
            detectedAt = s.timestamp,
            sourceType = CandidateSource.POPUP,
            confidence = if (complete) ParseConfidence.HIGH else ParseConfidence.LOW,
            sourceSnapshotId = s.fingerprint,
            status = if (complete) CandidateStatus.SUCCESS else CandidateStatus.PARTIAL,
            issues = buildList {
                if (fare == null) add("금액 미확인")
                if (minutes == null) add("운행시간 미확인")
                if (s.truncated) add("원본 Snapshot 일부 수집")
            },
            paymentType = when {
                payment.contains("현금") -> PaymentType.CASH
                payment.contains("후불") -> PaymentType.POSTPAID
                payment.contains("카드") -> PaymentType.CARD
                else -> PaymentType.UNKNOWN
            },
            displayedAmount = values["요금"],
            displayedUnit = "원",
            callmanerVariant = variant,
            fareFieldVerified = fare != null,
        )), label = "${variant.name}_PRE_ACCEPT")
    }
}

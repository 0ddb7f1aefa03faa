/*
 * Turns LOGI call-list screen snapshots into call candidates, accepting only a visible
 * RelativeLayout row whose visible TextView direct children number exactly three: distance, then
 * price followed by departure, then destination. parse handles a single clicked row. When that row
 * has no price, parse borrows price and payment from exactly one matching row in the nearest
 * root-window snapshot of the same window. rows collects every parseable row found directly under
 * ListView nodes of one root snapshot. Both paths build candidates through parseRow, and the
 * root-based paths take rows from ListView direct children.
 */
package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.LogiVariant
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SupportedCallApp

import kotlin.math.abs

class LogiParser : CallCandidateParser {
    override fun parse(snapshot: CallScreenSnapshot, recentRoots: List<CallScreenSnapshot>): CandidateParseResult {
        // Any snapshot that is not a LOGI clicked row yields no candidate, only a waiting message.
        if (snapshot.sourceApp != SupportedCallApp.LOGI || snapshot.kind != "CLICKED_ROW") {
            return CandidateParseResult(emptyList(), listOf("LOGI 클릭 행 대기"))
        }
        val clickedCandidate = parseRow(snapshot, snapshot.nodes, CandidateSource.CLICKED_ROW)
            ?: return CandidateParseResult(emptyList(), listOf("확인된 RelativeLayout 3필드 행이 아님"))

        // Clicked row has no price: borrow it from a single matching row of the closest root snapshot.
        if (clickedCandidate.priceWon == null && !snapshot.truncated) {
            // A root qualifies only if it shares app, package and window, is not truncated, and
            // lies within 2,000 ms of the click. The nearest one wins: roots 1,500 ms and 300 ms
            // away pick the 300 ms one.
            val fallback = recentRoots
                .filter {
                    it.sourceApp == snapshot.sourceApp && it.packageName == snapshot.packageName &&
                        it.kind == "ROOT_WINDOW" && it.windowId == snapshot.windowId &&
                        !it.truncated && abs(it.timestamp-snapshot.timestamp) <= 2_000
                }
                .minByOrNull { abs(it.timestamp-snapshot.timestamp) }
            val rowMatches = fallback?.let { root ->
                root.nodes.indices
                    .filter { root.nodes[it].className == "android.widget.ListView" }
                    .flatMap { listIndex -> directChildren(root.nodes, listIndex) }
                    .mapNotNull { parseRow(root, subtree(root.nodes, it), CandidateSource.ROOT_FALLBACK) }
                    .filter {
                        // Distance must agree only when the clicked row has one. A null clicked
                        // distance accepts any root distance.
                        it.departure == clickedCandidate.departure &&
                            it.destination == clickedCandidate.destination &&
                            it.priceWon != null &&
                            (clickedCandidate.distanceKm == null || clickedCandidate.distanceKm == it.distanceKm)
                    }
            }.orEmpty()
            // Zero or several matches leave the choice ambiguous, so the clicked candidate is
            // returned without a price.
            if (rowMatches.size == 1 && fallback != null) {
                val source = rowMatches.single()
                // The merged result drops to LOW confidence and PARTIAL status. Its issues list is
                // replaced by the fallback note, and supportingSnapshotId records the root
                // snapshot it came from.
                return CandidateParseResult(listOf(clickedCandidate.copy(
                    priceWon = source.priceWon,
                    distanceKm = clickedCandidate.distanceKm ?: source.distanceKm,
                    paymentType = source.paymentType,
                    sourceType = CandidateSource.ROOT_FALLBACK,
                    confidence = ParseConfidence.LOW,
                    status = CandidateStatus.PARTIAL,
                    issues = listOf("동일 window·2초 이내·출발/도착 일치한 단일 root 행으로 보완"),
                    supportingSnapshotId = fallback.fingerprint,
                )))
            }
        }
        return CandidateParseResult(listOf(clickedCandidate))
    }

    fun rows(snapshot: CallScreenSnapshot): List<CallCandidate> {
        // Truncated roots return nothing here, whereas parseRow only records truncation as an
        // issue.
        if (snapshot.sourceApp != SupportedCallApp.LOGI || snapshot.truncated || snapshot.kind != "ROOT_WINDOW") return emptyList()
        return snapshot.nodes.indices
            .filter { snapshot.nodes[it].className == "android.widget.ListView" }
            .flatMap { listIndex -> directChildren(snapshot.nodes, listIndex) }
            .mapNotNull { rowIndex -> parseRow(snapshot, subtree(snapshot.nodes, rowIndex), CandidateSource.LIST_ROW) }
    }

    private fun parseRow(
        snapshot: CallScreenSnapshot,
        nodes: List<CallNodeSummary>,
        source: CandidateSource,
    ): CallCandidate? {
        // nodes[0] is taken as the row root, and an empty list gives null.
        val root = nodes.firstOrNull() ?: return null
        if (root.className != "android.widget.RelativeLayout" || !root.visible) return null
        val children = directChildren(nodes, 0)
            .map { nodes[it] }
            .filter { it.className == "android.widget.TextView" && it.visible }
        // A row with two or four visible TextViews is refused, not partly read.
        if (children.size != 3) return null
        val distance = CallTextNormalizer.distance(children[0].text)
        val price = CallTextNormalizer.leadingPrice(children[1].text)
        // A row needs at least one of distance or price. Departure is whatever leadingPrice leaves
        // after the price text, so a cell that is only a price yields a blank departure and is
        // rejected.
        if (distance == null && price.price == null) return null
        val departure = price.remainder
        if (departure.isBlank()) return null
        val destination = CallTextNormalizer.normalize(children[2].text)
        if (destination.isBlank()) return null
        // Any reason lowers the result to MEDIUM confidence and PARTIAL status. With no reasons it
        // is HIGH and SUCCESS.
        val reasons = buildList {
            if (price.price == null) add("금액 없음/형식 미확인")
            if (distance == null) add("거리 없음/형식 미확인")
            if (snapshot.truncated) add("원본 Snapshot 일부 수집")
        }
        // displayedAmount keeps the second cell's raw text, before the price is split off.
        return CallCandidate(
            sourceApp = SupportedCallApp.LOGI,
            departure = departure,
            destination = destination,
            priceWon = price.price?.won,
            distanceKm = distance,
            estimatedMinutes = null,
            rawText = rowRaw(nodes),
            detectedAt = snapshot.timestamp,
            sourceType = source,
            confidence = if (reasons.isEmpty()) ParseConfidence.HIGH else ParseConfidence.MEDIUM,
            sourceSnapshotId = snapshot.fingerprint,
            status = if (reasons.isEmpty()) CandidateStatus.SUCCESS else CandidateStatus.PARTIAL,
            issues = reasons,
            paymentType = price.price?.payment ?: PaymentType.UNKNOWN,
            logiVariant = LogiVariant.fromPackage(snapshot.packageName),
            displayedAmount = children[1].text,
            rowBounds = root.bounds,
            fareFieldVerified = true,
        )
    }
}

/*
 * Turns an ICON root-window accessibility snapshot into list-row call candidates. parse filters
 * the snapshot by app, kind, package profile and truncation, then hands detail screens to
 * IconDetailParser. Otherwise it looks for a node whose direct children hold the four header
 * labels followed by a list container. It then passes each row subtree under that container's
 * single wrapper to parseRow. The label, container and isSemanticRow checks differ only in what
 * they require of a node, so changing one affects which header, container or row nodes match.
 */
package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.DistanceType
import com.synovia.callpointer.signal.IconVariant
import com.synovia.callpointer.signal.IconVariantProfile
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SupportedCallApp

class IconParser : CallCandidateParser {
    override fun parse(
        snapshot: CallScreenSnapshot,
        recentRoots: List<CallScreenSnapshot>,
    ): CandidateParseResult {
        // Each early return below yields no candidates; only some of them carry a diagnostic
        // message.
        if (snapshot.sourceApp != SupportedCallApp.ICON || snapshot.kind != "ROOT_WINDOW") {
            return CandidateParseResult(emptyList(), listOf("ICON 목록 Snapshot 대기 · 선택 source 미확보"))
        }
        if (IconVariantProfile.fromPackage(snapshot.packageName) == null) {
            return CandidateParseResult(emptyList())
        }
        if (snapshot.truncated) {
            return CandidateParseResult(emptyList(), listOf("ICON 잘린 Snapshot 제외"))
        }

        val nodes = snapshot.nodes
        // The dispatch confirmation prompt means the detail screen is showing, not the list.
        if (nodes.any { it.description.startsWith("배차 하시겠습니까?") }) {
            return IconDetailParser().parse(snapshot, recentRoots)
        }
        val candidates = mutableListOf<CallCandidate>()
        // Every node is tried as the header parent. If more than one node matches, rows from each
        // are appended with no de-duplication.
        nodes.indices.forEach { statusIndex ->
            val statusChildren = directChildren(nodes, statusIndex)
            val headerStart = statusChildren.indexOfFirst { label(nodes[it]) == "거리" }
            // There must be at least five children from the first "거리" label onward: the four
            // labels plus the list container.
            if (headerStart < 0 || headerStart + 4 >= statusChildren.size) return@forEach
            val labels = statusChildren.subList(headerStart, headerStart + 4).map { label(nodes[it]) }
            if (labels != listOf("거리", "출발지", "도착지", "요금")) return@forEach
            // The list container follows directly after the four header labels.
            val listIndex = statusChildren[headerStart + 4]
            // The list container must hold exactly one child, the wrapper, whose direct children
            // are the rows.
            if (!container(nodes[listIndex]) || nodes[listIndex].childCount != 1) return@forEach
            val wrapper = directChildren(nodes, listIndex).singleOrNull() ?: return@forEach
            if (!container(nodes[wrapper])) return@forEach
            directChildren(nodes, wrapper).forEach { rowIndex ->
                val row = parseRow(snapshot, subtree(nodes, rowIndex))
                if (row != null) candidates += row
            }
        }
        // The message is attached only when no row parsed, whether the header was absent or every
        // row was rejected.
        return CandidateParseResult(candidates, if (candidates.isEmpty()) listOf("ICON 실측 목록 구조 없음/필드 누락") else emptyList())
    }

    /**
     * Non-leaf or non-container nodes map to "", so they can never equal a header label.
     */
    private fun label(node: CallNodeSummary): String =
        if (!container(node) || node.childCount != 0) "" else CallTextNormalizer.normalize(node.description)

    /**
     * Identical to isSemanticRow except that it requires the node not to be clickable.
     */
    private fun container(node: CallNodeSummary): Boolean =
        node.className == "android.view.View" && node.text.isEmpty() && node.viewId.isEmpty() && node.visible && node.enabled && !node.clickable

    private fun parseRow(snapshot: CallScreenSnapshot, descendants: List<CallNodeSummary>): CallCandidate? {
        val root = descendants.firstOrNull() ?: return null
        val cell = descendants.getOrNull(1) ?: return null
        // A row is exactly two nodes: a clickable root and one clickable leaf cell one level below
        // it.
        if (descendants.size != 2 || !isSemanticRow(root) || !isSemanticRow(cell)) return null
        if (root.childCount != 1 || cell.childCount != 0 || cell.depth != root.depth + 1) return null

        // The root description holds three newline-separated fields: distance, origin and fare in
        // thousands.
        val fields = root.description.split('\n').map(CallTextNormalizer::normalize)
        if (fields.size != 3 || fields.any { it.isBlank() }) return null
        val distanceKm = CallTextNormalizer.distance(fields[0]) ?: return null
        if (!fields[2].matches(Regex("^[0-9]+$"))) return null
        val fareThousands = fields[2].toLongOrNull() ?: return null
        // Upper bound keeps the fare in won within Int range.
        if (fareThousands !in 1 until 2_147_484) return null
        val fare = (fareThousands * 1000L).toInt()

        val cellText = CallTextNormalizer.normalize(cell.description).takeIf(String::isNotBlank) ?: return null
        // "후불" counts only when it starts the text or follows ")" or "/", and when it is followed
        // by ")" or "/". For example, "현금/후불/" matches.
        val paymentType = if (Regex("(?:^|[)/])후불[)/]").containsMatchIn(cellText)) PaymentType.POSTPAID else PaymentType.UNKNOWN

        return CallCandidate(
            SupportedCallApp.ICON,
            cellText,
            fields[1],
            fare,
            distanceKm,
            null,
            rowRaw(descendants),
            snapshot.timestamp,
            CandidateSource.LIST_ROW,
            if (snapshot.truncated) ParseConfidence.LOW else ParseConfidence.MEDIUM,
            snapshot.fingerprint,
            CandidateStatus.PARTIAL,
            buildList {
                add("출발지까지 접근거리 · 운행거리/점수에서 제외")
                add("운행 예상시간 미확보 · 예약시각은 사용하지 않음")
                add("선택 상태 미노출 · 목록 행 자동 표시 제외")
                if (snapshot.truncated) add("원본 Snapshot 일부 수집")
            },
            paymentType,
            displayedAmount = fields[2],
            callType = if (IconCallTypeMarker.isDelivery(cellText)) "탁송" else null,
            distanceType = DistanceType.PICKUP_DISTANCE,
            iconVariant = IconVariant.fromPackage(snapshot.packageName),
            rowBounds = root.bounds,
        )
    }

    /**
     * A clickable counterpart of container, so row nodes and structural container nodes cannot be
     * confused.
     */
    private fun isSemanticRow(node: CallNodeSummary): Boolean =
        node.className == "android.view.View" && node.text.isEmpty() && node.viewId.isEmpty() && node.visible && node.enabled && node.clickable
}

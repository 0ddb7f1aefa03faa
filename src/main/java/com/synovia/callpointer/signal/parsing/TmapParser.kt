/*
 * Turns a TMAP root-window snapshot of accessibility nodes into call candidates by trying three
 * layouts in order: a visible call ticket view, a FrameLayout whose visible children match a fixed
 * route/current/compose pattern, and visible call lists. The first two hand nodes to ticket, which
 * reads a compose popup's ScrollView texts by their labels. List children go to row when they are
 * structured, or to flatRow when they are flat text views. Every path ends in candidate, which
 * sets confidence, status and issues, and parseId prefixes each view id with the snapshot's
 * package name.
 */
package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallNodeSummary
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CandidateSource
import com.synovia.callpointer.signal.CandidateStatus
import com.synovia.callpointer.signal.DistanceType
import com.synovia.callpointer.signal.ParseConfidence
import com.synovia.callpointer.signal.PaymentType
import com.synovia.callpointer.signal.SignalAmountBasis
import com.synovia.callpointer.signal.SupportedCallApp

class TmapParser : CallCandidateParser {
    override fun parse(snapshot: CallScreenSnapshot, recentRoots: List<CallScreenSnapshot>): CandidateParseResult {
        // Snapshots from other apps, or of any kind other than a root window, give an empty
        // result.
        if (snapshot.sourceApp != SupportedCallApp.TMAP || snapshot.kind != "ROOT_WINDOW") return CandidateParseResult(emptyList())
        val nodes = snapshot.nodes
        val preRoots = nodes.indices.filter { nodes[it].viewId == parseId(snapshot, "call_ticket_view") && nodes[it].visible }
        if (preRoots.isNotEmpty()) {
            // Two or more visible ticket views give an empty result rather than a choice between
            // them; a single one is parsed from its own subtree.
            return CandidateParseResult(
                if (preRoots.size == 1) listOfNotNull(ticket(snapshot, subtree(nodes, preRoots.single()))) else emptyList()
            )
        }
        // Only visible direct children of node 0 are kept, and an empty snapshot has none.
        val children = (if (nodes.isEmpty()) emptyList() else directChildren(nodes, 0).map { nodes[it] }).filter { it.visible }
        // The id list must match exactly and in order, so any extra visible child fails the check;
        // on a match the whole node list goes to ticket.
        if (nodes.firstOrNull()?.className == "android.widget.FrameLayout" && children.map { it.viewId } == listOf(
                parseId(snapshot, "layout_route"), parseId(snapshot, "layout_current"), parseId(snapshot, "compose_view")
            ) && children.take(2).all { it.enabled && it.clickable && it.className == "android.view.ViewGroup" } &&
            children.last().className == "androidx.compose.ui.platform.ComposeView"
        ) return CandidateParseResult(listOfNotNull(ticket(snapshot, nodes)))
        val roots = nodes.indices.filter { nodes[it].viewId == parseId(snapshot, "call_list") && nodes[it].visible }
        val rows = buildList {
            for (root in roots) {
                val rootChildren = directChildren(nodes, root)
                // The flat fallback below runs for a list only when none of its children parsed as
                // a structured row.
                val parsed = rootChildren.mapNotNull { row(snapshot, subtree(nodes, it)) }
                if (parsed.isNotEmpty()) {
                    addAll(parsed)
                    continue
                }
                // No structured rows: split the flat child list at each distance label
                val visible = rootChildren.map { nodes[it] }.filter { it.visible && it.enabled }
                val markers = visible.indices.filter { visible[it].viewId == parseId(snapshot, "txt_distance") }
                // Each segment runs from one distance marker to the next; with markers at 0 and 7
                // among 12 visible nodes, the segments are [0,7) and [7,12).
                for (i in markers.indices) flatRow(snapshot, visible.subList(markers[i], markers.getOrNull(i + 1) ?: visible.size))?.let(::add)
            }
        }
        return CandidateParseResult(rows)
    }
    private fun flatRow(s: CallScreenSnapshot, n: List<CallNodeSummary>): CallCandidate? {
        val end = n.indexOfFirst { it.viewId == parseId(s, "tv_pay_by") }
        // With end 4, the fare sits at index 3 and the minutes range subList(3, 3) is empty, so
        // four nodes before the pay node is the least that can fit.
        if (end < 4) return null
        val r = n.take(end + 1)
        fun id(x: String) = parseId(s, x)
        // Up to the pay node every node must be a TextView, with distance, start and an id-less
        // destination at fixed slots and the fare just before the pay node, each id appearing
        // once.
        if (r.any { it.className != "android.widget.TextView" } || r[0].viewId != id("txt_distance") || r[1].viewId != id("txt_start_location") || r[2].viewId.isNotEmpty() || r[end - 1].viewId != id("tv_fare") || r[1].text.isBlank() || r[2].text.isBlank() || r.count { it.viewId == id("txt_start_location") } != 1 || r.count { it.viewId == id("tv_fare") } != 1) return null
        // A duration is kept only when exactly one text between destination and fare parses as
        // minutes.
        val d = r.subList(3, end - 1).mapNotNull { CallTextNormalizer.minutes(it.text) }
        return candidate(s, r, r[1].text.trim(), r[2].text.trim(), r[end - 1].text, CallTextNormalizer.price(r[end - 1].text)?.won, CallTextNormalizer.distance(r[0].text), d.singleOrNull(), r[end].text, false)
    }
    private fun row(s: CallScreenSnapshot, n: List<CallNodeSummary>): CallCandidate? {
        val pkg = s.packageName
        val root = n.firstOrNull() ?: return null
        if (root.viewId != "$pkg:id/call_info_layout" || !root.visible || !root.clickable) return null
        val from = rowField(n, pkg, "txt_start_location")?.trim()?.takeIf(String::isNotEmpty) ?: return null
        // The center layout must appear exactly once among visible nodes.
        val center = n.indices.filter { n[it].viewId == "$pkg:id/layout_center" && n[it].visible }.singleOrNull() ?: return null
        val kids = directChildren(n, center).map { n[it] }
        // The destination is the single visible TextView directly under the center layout.
        val to = kids.filter { it.className == "android.widget.TextView" && it.visible }.singleOrNull()?.text?.trim()?.takeIf(String::isNotEmpty) ?: return null
        val main = subtree(n, center)
        // If several visible texts in the center subtree parse as minutes, the duration is
        // dropped.
        val duration = main.filter { it.visible }.mapNotNull { CallTextNormalizer.minutes(it.text) }.singleOrNull()
        val fare = rowField(n, pkg, "tv_fare")
        val parsedPrice = fare?.let { CallTextNormalizer.price(it)?.won }
        val parsedDistance = rowField(n, pkg, "txt_distance")?.let(CallTextNormalizer::distance)
        return candidate(s, n, from, to, fare, parsedPrice, parsedDistance, duration, rowField(n, pkg, "tv_pay_by"), false)
    }
    private fun ticket(s: CallScreenSnapshot, n: List<CallNodeSummary>): CallCandidate? {
        // Truncated snapshots never yield ticket candidates.
        if (s.truncated) return null
        val root = n.indices.filter { n[it].viewId == parseId(s, "compose_view") && n[it].visible }.singleOrNull() ?: return null
        val tree = subtree(n, root)
        val scroll = tree.indices.filter { tree[it].className == "android.widget.ScrollView" && tree[it].visible }.singleOrNull() ?: return null
        val kids = directChildren(tree, scroll).map { tree[it] }.filter { it.visible && it.enabled }
        val t = kids.filter { it.className == "android.widget.TextView" }.map { it.text.trim() }
        // For each visible, enabled, clickable node, the visible texts of its subtree are
        // collected; exactly one such group must hold "닫기" and exactly one "콜 수락하기".
        val clicks = tree.indices.filter { tree[it].visible && tree[it].enabled && tree[it].clickable }.map { i -> subtree(tree, i).filter { it.visible }.map { it.text } }
        if (clicks.count { it.contains("닫기") } != 1 || clicks.count { it.contains("콜 수락하기") } != 1) return null
        // Text that directly follows a label appearing exactly once
        fun after(label: String) = t.indices.filter { t[it] == label }.singleOrNull()?.let { t.getOrNull(it + 1) }?.takeIf(String::isNotBlank)
        val origin = after("출발") ?: return null
        val destination = after("도착") ?: return null
        // Rejects an origin that is really another label or a ride-estimate line.
        if (origin in listOf("출발", "도착", "실수익", "이동") || origin.endsWith(" 운행")) return null
        val fare = after("실수익") ?: return null
        if (kids.count { it.description == "point" } != 1) return null
        val price = CallTextNormalizer.price(fare) ?: return null
        val startIndex = t.indexOf("이동"); val originIndex = t.indexOf("출발")
        // "이동" must come before "출발"; with t = ["이동", "약 3.2km", "출발", …], indexes 0 and 2 leave
        // ["약 3.2km"], and "3.2km" goes to the distance parser.
        if (startIndex < 0 || originIndex <= startIndex) return null
        val distances = t.subList(startIndex + 1, originIndex).filter { it.startsWith("약 ") && it.endsWith("km") }
        val distance = distances.singleOrNull()?.removePrefix("약 ")?.let(CallTextNormalizer::distance)
        // Unlike distance, the estimate is searched across all texts and must be unique.
        val estimates = t.filter { it.startsWith("약 ") && it.endsWith(" 운행") }
        val duration = estimates.singleOrNull()?.removePrefix("약 ")?.removeSuffix(" 운행")?.let(CallTextNormalizer::minutes)
        val payment = t.filter { it in listOf("현금", "카드") }.singleOrNull()
        return candidate(s, n, origin, destination, fare, price.won, distance, duration, payment, true)
    }
    private fun candidate(s: CallScreenSnapshot, n: List<CallNodeSummary>, from: String, to: String, amount: String?, price: Int?, distance: Double?, minutes: Int?, payment: String?, single: Boolean): CallCandidate {
        // A candidate counts as complete only with a parsed price from an untruncated snapshot.
        val complete = price != null && !s.truncated
        return CallCandidate(sourceApp = SupportedCallApp.TMAP, departure = from, destination = to, priceWon = price, distanceKm = distance, estimatedMinutes = minutes, rawText = rowRaw(n), detectedAt = s.timestamp, sourceType = if (single) CandidateSource.TMAP_PRE_ACCEPT else CandidateSource.TMAP_LIST_ROW, confidence = when {
            // Tickets reach here only untruncated and with a price, so they always get HIGH; list
            // rows get at most MEDIUM, and LOW when truncated.
            single && complete -> ParseConfidence.HIGH; s.truncated -> ParseConfidence.LOW; else -> ParseConfidence.MEDIUM
        }, sourceSnapshotId = s.fingerprint, status = if (complete) CandidateStatus.SUCCESS else CandidateStatus.PARTIAL, issues = buildList {
            if (!single) add("목록 행 · 자동 표시 제외"); if (price == null) add("금액 미확인"); if (minutes == null) add("운행시간 미확인")
            if (s.truncated) add("원본 Snapshot 일부 수집")
        }, paymentType = when (payment) { "현금" -> PaymentType.CASH; "카드" -> PaymentType.CARD; else -> PaymentType.UNKNOWN }, displayedAmount = amount, displayedUnit = if (single) "P" else null, amountBasis = if (single) SignalAmountBasis.AFTER_FEE else if (payment == "현금") SignalAmountBasis.UNKNOWN else SignalAmountBasis.AFTER_FEE, distanceType = DistanceType.PICKUP_DISTANCE)
    }
    private companion object {
        fun parseId(s: CallScreenSnapshot, id: String) = "${s.packageName}:id/$id"
        /**
         * Gives null when the id has no visible match or more than one.
         */
        fun rowField(n: List<CallNodeSummary>, p: String, id: String) = n.filter { it.viewId == "$p:id/$id" && it.visible }.singleOrNull()?.text
    }
}

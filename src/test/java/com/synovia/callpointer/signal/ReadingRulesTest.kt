package com.synovia.callpointer.signal

import com.synovia.callpointer.signal.parsing.CallCandidateStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules reading rests on: click age, one candidate per call and window, and refused screens. */
class ReadingRulesTest {
    private fun n(depth: Int, cls: String, text: String = "", id: String = "", click: Boolean = false) =
        CallNodeSummary(depth, cls, text, "", id, click, true, true)

    private fun snap(pkg: String, kind: String, at: Long, vararg nodes: CallNodeSummary) =
        CallScreenSnapshot(at, pkg, 3, kind, nodes.toList())

    private val logi = "com.logisoft.Logi4"
    private fun logiRow(at: Long) = snap(logi, "CLICKED_ROW", at, n(0, "android.widget.RelativeLayout"),
        n(1, "android.widget.TextView", "2.0"), n(1, "android.widget.TextView", "18,000원 시청역"), n(1, "android.widget.TextView", "영등포구"))

    @Test fun logiClickCountsOnlyNearTheRoot() {
        val store = CallCandidateStore()
        val root = snap(logi, "ROOT_WINDOW", 20_000)
        store.onRoot(root, listOf(root), logiRow(9_000))
        assertTrue(store.state.value.candidates.isEmpty())
        store.onRoot(root, listOf(root), logiRow(12_000))
        assertEquals(18_000, store.state.value.candidates.single().priceWon)
        // Candidates carry the window they were read from.
        assertEquals(CallWindowKey(logi, 3), store.state.value.candidates.single().windowKey)
        // The same call read again stays one entry of the recent list.
        store.onRoot(root, listOf(root), logiRow(19_000))
        assertEquals(1, store.state.value.recent.size)
    }

    @Test fun ambiguousOrIncompleteScreensGiveNoConfirmedCall() {
        val pkg = "com.callmanerdriver2sharp1"
        fun pair(label: String, value: String) = arrayOf(n(1, "android.widget.TextView", label, "$pkg:id/title"), n(1, "android.widget.TextView", value, "$pkg:id/titleval"))
        val store = CallCandidateStore()
        // A repeated label makes the popup ambiguous.
        store.onRoot(snap(pkg, "ROOT_WINDOW", 1_000, n(0, "android.widget.FrameLayout"), *pair("출발지", "A동"), *pair("도착지", "B동"), *pair("출발지", "C동"),
            *pair("요금", "20,000"), n(1, "android.widget.Button", "수락", click = true)), emptyList(), null)
        assertTrue(store.state.value.candidates.isEmpty())
        // Without a readable fare the popup stays partial and is never auto-shown.
        store.onRoot(snap(pkg, "ROOT_WINDOW", 2_000, n(0, "android.widget.FrameLayout"), *pair("출발지", "A동"), *pair("도착지", "B동"),
            *pair("요금", "협의"), n(1, "android.widget.Button", "수락", click = true)), emptyList(), null)
        val partial = store.state.value.candidates.single()
        assertNull(partial.priceWon)
        assertEquals(CandidateStatus.PARTIAL, partial.status)
        assertEquals(false, AutoSignalController().eligible(partial))
        // An assigned detail (no 수락) is not a call offer.
        store.clear()
        store.onRoot(snap(pkg, "ROOT_WINDOW", 3_000, n(0, "android.widget.FrameLayout"), *pair("출발지", "A동"), *pair("도착지", "B동"), *pair("요금", "20,000")), emptyList(), null)
        assertTrue(store.state.value.candidates.isEmpty())
    }

    @Test fun addressSummaryKeepsRegionOnly() {
        assertEquals("서울 강남구 역삼동", CandidateAddressSummary.extract("서울 강남구 역삼동 823-1 OO빌딩"))
        assertNull(CandidateAddressSummary.extract("스타벅스 역삼점"))
        assertEquals("역삼1동", CandidateAddressSummary.persistent("역삼1동 12"))
        assertEquals(AssignmentFields.Money(12_000, "원"), AssignmentFields.money("1만 2,000원"))
        assertEquals(AssignmentFields.Money(3_500, "P"), AssignmentFields.money("실수익 3,500P"))
        assertNull(AssignmentFields.money("12,000"))
        assertEquals(AssignmentFields.Money(12_000, "원"), AssignmentFields.money("12,000", "원", strict = true))
    }
}

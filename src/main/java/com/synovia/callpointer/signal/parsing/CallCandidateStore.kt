/*
 * Turns each incoming screen snapshot into call candidates and publishes them as UI state. The
 * snapshot's source app picks the parser, each candidate is stamped with its window, and the
 * result is merged into a history of at most 20 recent candidates. LOGI roots are parsed only
 * through a clicked snapshot close in time, while onClicked parses a click directly. Every public
 * method is synchronized, so the history and the published state change together.
 */
package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallCandidate
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CallWindowKey
import com.synovia.callpointer.signal.SupportedCallApp
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CallCandidateStore {
    private val mutable = MutableStateFlow(CandidateUiState())
    val state: StateFlow<CandidateUiState> = mutable.asStateFlow()
    private var seen: List<Seen> = emptyList()
    private val logi = LogiParser()
    private val callmaner = CallmanerParser()
    private val icon = IconParser()
    private val tmap = TmapParser()
    private val kakao = KakaoParser()

    @Synchronized
    fun onRoot(root: CallScreenSnapshot, roots: List<CallScreenSnapshot>, clicked: CallScreenSnapshot?) {
        val result = when (root.sourceApp) {
            SupportedCallApp.LOGI -> {
                // The root may come up to 10 s after the click or 2 s before it; for example, a
                // root at 15 000 and a click at 7 000 differ by 8 000, so the click is parsed.
                if (clicked != null && root.timestamp - clicked.timestamp in -2_000L..10_000L) logi.parse(clicked, roots)
                else CandidateParseResult(emptyList(), listOf("LOGI 클릭 행 대기 / 이전 선택은 최근 목록에 보관"))
            }
            SupportedCallApp.CALLMANER -> callmaner.parse(root)
            SupportedCallApp.ICON -> icon.parse(root, roots)
            SupportedCallApp.TMAP -> tmap.parse(root, roots)
            SupportedCallApp.KAKAO -> kakao.parse(root, roots)
            else -> return
        }
        accept(inWindow(result, root), root.timestamp)
    }

    @Synchronized
    fun onClicked(clicked: CallScreenSnapshot, roots: List<CallScreenSnapshot>) {
        accept(inWindow(logi.parse(clicked, roots), clicked), clicked.timestamp)
    }

    @Synchronized
    fun accept(result: CandidateParseResult, observedAt: Long) {
        // Sorting by priority before distinctBy means that, among candidates with the same
        // identity and window, the one with the highest priority is kept.
        val deduped = result.candidates.sortedByDescending { it.sourceType.priority }
            .distinctBy { CandidateIdentity(it) to it.windowKey }
        // The list is walked lowest priority first and each candidate is prepended, so the
        // highest-priority candidate ends up at the front of the history.
        deduped.asReversed().forEach { candidate ->
            val previous = seen.firstOrNull { CandidateIdentity(it.candidate) == CandidateIdentity(candidate) && observedAt - it.lastSeen in 0..30_000L }
            val keep = if (previous != null && rank(previous.candidate) > rank(candidate)) previous.candidate else candidate
            seen = listOf(Seen(keep, observedAt)) + seen.filterNot { it === previous }
            seen = seen.take(20)
        }
        mutable.value = CandidateUiState(deduped, seen.map { it.candidate }, result.label, result.issues)
    }

    /**
     * Confidence is weighted ten times as much as source priority; for example, ordinal 2 with
     * priority 3 gives a rank of 23.
     */
    private fun rank(c: CallCandidate) = c.confidence.ordinal * 10 + c.sourceType.priority
    /** Candidates carry the window they were read from, so the overlay can follow that window. */
    private fun inWindow(result: CandidateParseResult, snapshot: CallScreenSnapshot) =
        result.copy(candidates = result.candidates.map { it.copy(windowKey = it.windowKey ?: CallWindowKey(snapshot.packageName, snapshot.windowId)) })

    /**
     * Clears the history as well as the visible state, so earlier candidates can no longer win a
     * rank comparison.
     */
    @Synchronized
    fun clear() { seen = emptyList(); mutable.value = CandidateUiState() }

    private data class Seen(val candidate: CallCandidate, val lastSeen: Long)
}

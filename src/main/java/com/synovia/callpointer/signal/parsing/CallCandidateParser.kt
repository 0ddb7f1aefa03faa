package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.CallScreenSnapshot

/** Parses one latest root (plus preserved context for Logi click events). */
interface CallCandidateParser {
    /**
     * recentRoots defaults to empty, so callers may pass only the latest root.
     */
    fun parse(
        root: CallScreenSnapshot,
        recentRoots: List<CallScreenSnapshot> = emptyList(),
    ): CandidateParseResult
}

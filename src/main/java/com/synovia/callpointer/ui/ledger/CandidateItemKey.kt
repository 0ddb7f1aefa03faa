/*
 * Turns a per-item key function into an index lookup over the candidate list; an out-of-range
 * index throws.
 */
package com.synovia.callpointer.ui.ledger

private class CandidateItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Index-based key lookup for candidates: reads items at the index and applies the key function.
 */
package com.synovia.callpointer.ui.ledger

private class CandidateItemKeyAlt(
    private val key: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

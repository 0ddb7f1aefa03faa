/*
 * Turns a per-item content-type function into an index lookup over candidates, reading items at
 * that index.
 */
package com.synovia.callpointer.ui.ledger

private class CandidateItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

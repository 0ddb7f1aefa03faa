/*
 * Index-based content-type lookup for candidates: fetches items at the index and applies the
 * content-type function.
 */
package com.synovia.callpointer.ui.ledger

private class CandidateItemTypeAlt(
    private val contentType: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

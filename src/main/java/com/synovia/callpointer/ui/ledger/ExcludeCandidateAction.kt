/*
 * A zero-argument callback that forwards its bound candidate's id to onExcludeCandidate each time
 * it is invoked.
 */
package com.synovia.callpointer.ui.ledger

private class ExcludeCandidateAction(
    private val onExcludeCandidate: (String) -> Unit,
    private val candidate: com.synovia.callpointer.domain.ledger.AssignmentCandidate,
) : () -> Unit {
    override fun invoke() = onExcludeCandidate(candidate.id)
}

/*
 * A zero-argument callback that passes its bound candidate's id to onCandidate each time it is
 * invoked.
 */
package com.synovia.callpointer.ui.ledger

private class SelectCandidateAction(
    private val onCandidate: (String) -> Unit,
    private val candidate: com.synovia.callpointer.domain.ledger.AssignmentCandidate,
) : () -> Unit {
    override fun invoke() = onCandidate(candidate.id)
}

/*
 * A zero-argument callback that writes its bound candidate into the shared duplicateCheck state,
 * replacing any earlier value, so readers of that state see which candidate to check.
 */
package com.synovia.callpointer.ui.ledger

private class DuplicateCheckAction(
    private val candidate: com.synovia.callpointer.domain.ledger.AssignmentCandidate,
    private val duplicateCheck: androidx.compose.runtime.MutableState<
        com.synovia.callpointer.domain.ledger.AssignmentCandidate?
    >,
) : () -> Unit {
    override fun invoke() {
        duplicateCheck.value = candidate
    }
}

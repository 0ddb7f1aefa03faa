/*
 * Renders one row of a lazy list of assignment candidates. It takes the candidate at the given
 * index from items, counts how many entries in candidates the review policy reports as related to
 * it, and passes both to AssignmentCandidateCard.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class CandidateItem(
    private val items: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
    private val candidates: List<com.synovia.callpointer.domain.ledger.AssignmentCandidate>,
    private val saving: Boolean,
    private val onCandidate: (String) -> Unit,
    private val onExcludeCandidate: (String) -> Unit,
    private val duplicateCheck: androidx.compose.runtime.MutableState<
        com.synovia.callpointer.domain.ledger.AssignmentCandidate?
    >,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val candidate = items[index]
        val relatedCount = com.synovia.callpointer.domain.ledger.CandidateReviewPolicy
            .related(candidate, candidates)
            .size
        // Each card callback binds this row's candidate: select and exclude forward its id, and
        // the duplicate-check callback stores the whole candidate in the shared state.
        AssignmentCandidateCard(
            candidate,
            relatedCount,
            saving,
            { onCandidate(candidate.id) },
            { duplicateCheck.value = candidate },
            { onExcludeCandidate(candidate.id) },
        )
    }
}

/*
 * Renders one row of a lazy ledger list as an assignment candidate card. The class holds the row
 * list, the full candidate list, the saving flag, the callbacks and a shared duplicate-check
 * state. A lazy list item calls invoke with an index, and asking for a duplicate check writes that
 * row's candidate into the shared state.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateReviewPolicy

internal class RealLedgerCandidateItem(
    private val items: List<AssignmentCandidate>,
    private val candidates: List<AssignmentCandidate>,
    private val saving: Boolean,
    private val onCandidate: (AssignmentCandidate) -> Unit,
    private val onExcludeCandidate: (AssignmentCandidate) -> Unit,
    private val duplicateCheck: MutableState<AssignmentCandidate?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, or the lookup throws.
        val candidate = items[i]
        // Related candidates are counted against the full candidates list, not the displayed
        // items.
        val relatedCount = CandidateReviewPolicy.related(candidate, candidates).size
        AssignmentCandidateCard(
            candidate = candidate,
            relatedCount = relatedCount,
            saving = saving,
            onClick = remember(onCandidate, candidate) { { onCandidate(candidate) } },
            // Opens the duplicate check for this candidate.
            onDuplicateCheckChange = remember(candidate) { { duplicateCheck.value = candidate } },
            onExclude = remember(onExcludeCandidate, candidate) { { onExcludeCandidate(candidate) } },
        )
    }
}

/*
 * Renders one related-candidate row in a lazy list: the candidate's facts, the reasons it matched
 * joined by a middle dot, and a button that writes the candidate into the shared linking state.
 * The caller owns that state and reacts to its change. The button is disabled while saving is
 * true.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateReviewPolicy

/** Item content of the related candidates list. */
class CandidateRelatedItem(
    private val items: List<CandidateReviewPolicy.Related>,
    private val linking: MutableState<AssignmentCandidate?>,
    private val saving: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes the list directly, so the index must lie within items; an out-of-range index
        // throws.
        val related = items[index]
        Column(
            modifier = Modifier.testTag("related-${related.candidate.id}"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            CandidateFacts(related.candidate)
            Text(
                text = "비슷한 이유: ${related.reasons.joinToString(" · ")}",
                style = MaterialTheme.typography.bodySmall,
            )
            // Only sets the linking state; no save happens here.
            TextButton(
                onClick = { linking.value = related.candidate },
                enabled = !saving,
            ) { Text("확인하고 같은 약속으로 묶기") }
        }
    }
}

/*
 * Copies each FeedbackTone value from a flow into the view model and marks the tone as loaded.
 */
package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.domain.ledger.FeedbackTone
import kotlinx.coroutines.flow.FlowCollector

private class ToneCollector(
    private val viewModel: LedgerViewModel,
) : FlowCollector<FeedbackTone> {
    override suspend fun emit(value: FeedbackTone) {
        viewModel.tone.value = value
        viewModel.toneLoaded.value = true
        // This runs after both assignments, so restoreFeedback sees the new tone with the flag
        // already set.
        viewModel.restoreFeedback()
    }
}

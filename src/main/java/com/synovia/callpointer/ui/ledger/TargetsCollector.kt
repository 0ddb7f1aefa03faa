/*
 * Copies each LedgerTargets value from a flow into the view model, then sets loaded to true after
 * the targets are stored.
 */
package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.domain.ledger.LedgerTargets
import kotlinx.coroutines.flow.FlowCollector

private class TargetsCollector(
    private val viewModel: LedgerViewModel,
) : FlowCollector<LedgerTargets> {
    override suspend fun emit(value: LedgerTargets) {
        viewModel.targets.value = value
        viewModel.loaded.value = true
    }
}

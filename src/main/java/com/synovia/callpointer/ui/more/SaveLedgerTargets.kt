/*
 * Wraps LedgerViewModel.saveTargets as a plain (LedgerTargets) -> Unit function, so callers can
 * save targets without holding the view model.
 */
package com.synovia.callpointer.ui.more

import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.ui.ledger.LedgerViewModel

internal class SaveLedgerTargets(
    private val viewModel: LedgerViewModel
) : (LedgerTargets) -> Unit {
    override fun invoke(targets: LedgerTargets) {
        viewModel.saveTargets(targets)
    }
}

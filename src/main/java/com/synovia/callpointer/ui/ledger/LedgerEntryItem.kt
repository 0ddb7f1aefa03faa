/*
 * Renders one row of a lazy list of ledger entries by taking the entry at the given index and
 * handing it, with the saving flag, to LedgerEntryRow.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LedgerEntryItem(
    private val items: List<com.synovia.callpointer.domain.ledger.LedgerEntry>,
    private val saving: Boolean,
    private val onOpenEditor: (Long) -> Unit,
    private val onConfirm: (com.synovia.callpointer.domain.ledger.LedgerEntry) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        LedgerEntryRow(
            entry,
            saving,
            { onOpenEditor(entry.id) },
            { onConfirm(entry) },
        )
    }
}

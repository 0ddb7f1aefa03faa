package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.domain.ledger.LedgerEntry

internal suspend fun LedgerRepository.confirmEntry(entry: LedgerEntry): LedgerEntry {
    val draft = entry.editable()
    // Passes the entry's own editable() values as the draft, with confirm set.
    return update(entry, draft, confirm = true)
}

package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry

internal suspend fun LedgerRepository.editEntry(entry: LedgerEntry, values: LedgerEditDraft): LedgerEntry {
    // Same update path as confirmEntry, but with caller-supplied values and no confirm flag.
    return update(entry, values)
}

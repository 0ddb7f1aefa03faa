package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.domain.ledger.LedgerEntry

internal suspend fun LedgerRepository.voidEntry(entry: LedgerEntry): LedgerEntry {
    // Delegates to void and returns its resulting LedgerEntry.
    return void(entry)
}

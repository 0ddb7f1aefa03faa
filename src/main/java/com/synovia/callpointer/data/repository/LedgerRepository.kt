package com.synovia.callpointer.data.repository

import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualReceipt

interface LedgerRepository {
    suspend fun overview(): LedgerOverview
    suspend fun day(date: String): LedgerDay
    suspend fun manual(draft: ManualLedgerDraft): ManualReceipt
    /**
     * Rejects with AUTH unless an implementation overrides it to support owner-bound entry.
     */
    suspend fun manualCandidate(draft: ManualLedgerDraft, ownerBinding: String): ManualReceipt =
        throw LedgerRepositoryException(LedgerRepositoryError.AUTH)

    /**
     * confirm defaults to null, leaving the choice to the implementation.
     */
    suspend fun update(entry: LedgerEntry, values: LedgerEditDraft, confirm: Boolean? = null): LedgerEntry
    suspend fun void(entry: LedgerEntry): LedgerEntry
}

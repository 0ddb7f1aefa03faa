package com.synovia.callpointer.data.repository

import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualReceipt
import com.synovia.callpointer.data.remote.ledger.LedgerDayResponse
import com.synovia.callpointer.data.remote.ledger.LedgerDtoException
import com.synovia.callpointer.data.remote.ledger.toDomain
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerEntryCalculationPolicy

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

/**
 * Throws LedgerDtoException unless the response describes exactly expectedDate's business day and
 * its entries and totals agree.
 */
internal fun LedgerDayResponse.validatedDay(expectedDate: String): LedgerDay {
    val bounds = LedgerBusinessDay.bounds(expectedDate)
    // The declared policy, zone and UTC range must match what is computed locally for
    // expectedDate.
    if (dayPolicy != "KST_0600_V1" ||
        timeZone != "Asia/Seoul" ||
        rangeStartUtc != LedgerBusinessDay.utcBoundary(bounds.first) ||
        rangeEndUtc != LedgerBusinessDay.utcBoundary(bounds.second)
    ) throw LedgerDtoException("BUSINESS_DAY_UNSUPPORTED")
    if (!success || date != expectedDate || totals == null) throw LedgerDtoException("invalid day envelope")
    // Entries are re-sorted by the calculation policy regardless of the order the server sent.
    val domainEntries = LedgerEntryCalculationPolicy.sorted(entries.map { it.toDomain() })
    // The range is half-open: an entry completed exactly at bounds.second belongs to the next day.
    if (domainEntries.any { it.completedAt < bounds.first || it.completedAt >= bounds.second }) {
        throw LedgerDtoException("day range mismatch")
    }
    val serverTotals = totals.toDomain()
    // This local shadows the response's totals, so serverTotals must be read before it.
    val totals = LedgerEntryCalculationPolicy.totals(domainEntries)
    // The server's totals must equal the totals recomputed from the entries.
    if (serverTotals != totals) throw LedgerDtoException("ledger totals mismatch")
    return LedgerDay(expectedDate, domainEntries, totals)
}

/**
 * True only when two same-id entries share the same origin (trip, source, original and
 * completion evidence) and this entry's revision is strictly greater than the previous one.
 * updatedAt is not compared.
 */
internal fun LedgerEntry.hasSameOriginAs(previous: LedgerEntry): Boolean =
    id == previous.id &&
        tripId == previous.tripId &&
        entrySource == previous.entrySource &&
        original == previous.original &&
        completionEvidence == previous.completionEvidence &&
        revision > previous.revision

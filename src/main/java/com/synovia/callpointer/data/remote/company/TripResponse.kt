/*
 * Carries a trip call's result: a single trip and ledger entry, a duplicate flag, or trips paged
 * by nextCursor.
 */
package com.synovia.callpointer.data.remote.company

import com.synovia.callpointer.data.remote.ledger.LedgerEntryDto

data class TripResponse(
    val success: Boolean,
    val duplicate: Boolean? = null,
    val trip: SavedLogiTrip? = null,
    val ledgerEntry: LedgerEntryDto? = null,
    val trips: List<SavedLogiTrip> = emptyList(),
    val nextCursor: Long? = null
)

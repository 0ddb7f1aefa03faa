/*
 * Holds ledger totals: confirmed and pending entry counts, confirmed amount sums as Long, and four
 * known-count fields.
 */
package com.synovia.callpointer.data.remote.ledger

/**
 * Every property is nullable and defaults to null.
 */
data class LedgerTotalsDto(
    val confirmedCount: Int? = null,
    val pendingCount: Int? = null,
    val confirmedDisplayedAmount: Long? = null,
    val confirmedGrossAmount: Long? = null,
    val confirmedFeeAmount: Long? = null,
    val confirmedNetAmount: Long? = null,
    val displayedKnownCount: Int? = null,
    val grossKnownCount: Int? = null,
    val feeKnownCount: Int? = null,
    val netKnownCount: Int? = null
)

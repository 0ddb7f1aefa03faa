/*
 * Holds one day's ledger figures as an immutable value: confirmed and pending counts, nullable
 * confirmed amounts, and a known count for each amount kind, all checked on construction.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerDayTotals(
    val confirmedCount: Int,
    val pendingCount: Int,
    val confirmedDisplayedAmount: Long?,
    val confirmedGrossAmount: Long?,
    val confirmedFeeAmount: Long?,
    val confirmedNetAmount: Long?,
    val displayedKnownCount: Int,
    val grossKnownCount: Int,
    val feeKnownCount: Int,
    val netKnownCount: Int,
) {
    init {
        require(confirmedCount >= 0 && pendingCount >= 0)
        // Each known count must lie in 0..confirmedCount; with confirmedCount 3, grossKnownCount 3
        // passes but 4 throws IllegalArgumentException.
        require(listOf(displayedKnownCount, grossKnownCount, feeKnownCount, netKnownCount).all {
            it in 0..confirmedCount
        })
    }

    companion object {
        /**
         * Zero counts and null amounts pass both checks.
         */
        val EMPTY = LedgerDayTotals(0, 0, null, null, null, null, 0, 0, 0, 0)
    }
}

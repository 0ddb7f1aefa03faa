/*
 * Turns day totals and a revenue target into goal progress.
 */
package com.synovia.callpointer.domain.ledger

internal object LedgerGoalPolicy {
    fun progress(totals: LedgerDayTotals, target: Long): LedgerGoalProgress {
        // A missing confirmed gross counts as 0.
        val confirmedGross = totals.confirmedGrossAmount ?: 0L
        return LedgerGoalProgress(
            confirmedGross = confirmedGross,
            target = target,
            percent = if (totals.grossKnownCount == totals.confirmedCount) {
                LedgerCalculationPolicy.achievement(confirmedGross, target)
            } else {
                null
            },
            confirmedCount = totals.confirmedCount,
            grossKnownCount = totals.grossKnownCount
        )
    }
}

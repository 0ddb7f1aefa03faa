/*
 * Pairs day and month totals with their date keys.
 */
package com.synovia.callpointer.domain.ledger

import kotlin.text.Regex

data class LedgerOverview(
    val today: String,
    val month: String,
    val todayTotals: LedgerDayTotals,
    val monthTotals: LedgerDayTotals,
) {
    /**
     * The month must be four digits, a dash and a month from 01 to 12, and today must begin with
     * that month plus a dash. Both sets of totals must also pass their own aggregate checks.
     */
    fun valid(): Boolean = LedgerDatePolicy.valid(today) &&
        Regex("""\d{4}-(?:0[1-9]|1[0-2])""").matches(month) &&
        today.startsWith("$month-") &&
        todayTotals.aggregateValid() &&
        monthTotals.aggregateValid()
}

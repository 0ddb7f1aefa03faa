/*
 * Pairs today's and the month's ledger totals with a day policy, time zone and UTC range bounds,
 * all nullable.
 */
package com.synovia.callpointer.data.remote.ledger

/**
 * Success stays false unless explicitly set.
 */
data class LedgerOverviewResponse(
    val success: Boolean = false,
    val today: String? = null,
    val month: String? = null,
    val todayTotals: LedgerTotalsDto? = null,
    val monthTotals: LedgerTotalsDto? = null,
    val error: String? = null,
    val dayPolicy: String? = null,
    val timeZone: String? = null,
    val rangeStartUtc: String? = null,
    val rangeEndUtc: String? = null,
    val monthStartUtc: String? = null,
    val monthEndUtc: String? = null
)

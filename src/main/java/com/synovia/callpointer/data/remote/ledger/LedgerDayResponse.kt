/*
 * Holds the day-listing response, with defaults that leave it unsuccessful and empty when fields
 * are absent.
 */
package com.synovia.callpointer.data.remote.ledger

data class LedgerDayResponse(val success: Boolean = false, val date: String? = null, val entries: List<LedgerEntryDto> = emptyList(), val totals: LedgerTotalsDto? = null, val error: String? = null, val dayPolicy: String? = null, val timeZone: String? = null, val rangeStartUtc: String? = null, val rangeEndUtc: String? = null)

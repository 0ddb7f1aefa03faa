/*
 * Turns a day's ledger entries into totals and a display order. totals ignores voided entries,
 * sums each amount over confirmed entries only and pairs each sum with how many entries had that
 * amount, so a null total means no value was known rather than a zero sum. sorted drops repeated
 * ids before ordering newest first.
 */
package com.synovia.callpointer.domain.ledger

object LedgerEntryCalculationPolicy {
    fun totals(entries: List<LedgerEntry>): LedgerDayTotals {
        val active = entries.filterNot { it.status == LedgerEntryStatus.VOIDED }
        val confirmed = active.filter { it.status.isConfirmed }

        // Sums one field over confirmed entries while skipping nulls, so fees of 300 and null give
        // (300, 1).
        fun knownTotal(selector: (LedgerEntry) -> Long?): Pair<Long?, Int> {
            val values = confirmed.mapNotNull(selector)
            return sumOrNull(values) to values.size
        }

        val displayed = knownTotal { it.displayedAmount }
        val gross = knownTotal { it.grossAmount }
        val fee = knownTotal { it.feeAmount }
        val net = knownTotal { it.netAmount }

        // confirmedCount counts confirmed entries only, while pendingCount counts DETECTED and
        // MANUAL_DRAFT; voided entries are in neither.
        return LedgerDayTotals(
            confirmedCount = confirmed.size,
            pendingCount = active.count {
                it.status == LedgerEntryStatus.DETECTED || it.status == LedgerEntryStatus.MANUAL_DRAFT
            },
            confirmedDisplayedAmount = displayed.first,
            confirmedGrossAmount = gross.first,
            confirmedFeeAmount = fee.first,
            confirmedNetAmount = net.first,
            displayedKnownCount = displayed.second,
            grossKnownCount = gross.second,
            feeKnownCount = fee.second,
            netKnownCount = net.second
        )
    }

    /**
     * distinctBy keeps the first entry seen for each id, and equal completedAt values fall back to
     * the higher id first.
     */
    fun sorted(entries: List<LedgerEntry>): List<LedgerEntry> =
        entries
            .distinctBy { it.id }
            .sortedWith(compareByDescending<LedgerEntry> { it.completedAt }.thenByDescending { it.id })

    /**
     * Math.addExact throws ArithmeticException on Long overflow instead of wrapping around.
     */
    private fun sumOrNull(values: List<Long>): Long? =
        if (values.isEmpty()) null else values.fold(0L) { total, value -> Math.addExact(total, value) }
}

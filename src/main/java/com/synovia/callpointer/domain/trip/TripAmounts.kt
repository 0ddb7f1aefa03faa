/*
 * Holds a trip's displayed and accounting amounts; feeRate is computed only when
 * accountingConfirmed, which reruns valid(), holds.
 */
package com.synovia.callpointer.domain.trip

data class TripAmounts(
    val displayedAmount: Long?,
    val displayedUnit: String?,
    val basis: AmountBasis = AmountBasis.UNKNOWN,
    val grossRevenue: Long? = null,
    val feeAmount: Long? = null,
    val netRevenue: Long? = null
) {
    fun valid(): Boolean {
        if (listOfNotNull(displayedAmount, grossRevenue, feeAmount, netRevenue).any { it !in 0L..1_000_000_000L }) {
            return false
        }
        if (feeAmount != null && grossRevenue != null && feeAmount > grossRevenue) {
            return false
        }
        // Checked only when all three are present, e.g. gross 1000 and fee 150 require net 850.
        if (grossRevenue != null && feeAmount != null && netRevenue != null &&
            netRevenue != grossRevenue - feeAmount) {
            return false
        }
        return true
    }

    val feeRate: Double?
        get() = if (accountingConfirmed && grossRevenue!! > 0)
            feeAmount!!.toDouble() / grossRevenue * 100.0
        else null

    val accountingConfirmed: Boolean
        get() = valid() && grossRevenue != null && feeAmount != null && netRevenue != null
}

/*
 * Holds one finished call's route, payment and amounts, and checks that the amounts are within
 * range and consistent.
 */
package com.synovia.callpointer.domain.ledger

data class CompletedCall(
    val id: String,
    val completedAt: Long,
    val sourceApp: String,
    val callType: LedgerCallType,
    val departure: String,
    val destination: String,
    val displayedAmount: Long,
    val grossRevenue: Long,
    val feeAmount: Long,
    val netRevenue: Long,
    val paymentType: String,
    val memo: String,
) {
    fun valid(): Boolean {
        val amounts = listOf(displayedAmount, grossRevenue, feeAmount, netRevenue)
        // Each amount must lie in 0..1,000,000,000 inclusive, so any negative value fails.
        if (amounts.any { it !in 0..1_000_000_000L }) return false
        // For example, gross 10000 with fee 2000 needs net exactly 8000; displayedAmount is only
        // range-checked.
        return feeAmount <= grossRevenue && netRevenue == grossRevenue - feeAmount
    }
}

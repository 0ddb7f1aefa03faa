/*
 * Ledger feedback for a period, or why it is unavailable.
 */
package com.synovia.callpointer.domain.ledger

data class PeriodFeedback(
    val available: Boolean,
    val unavailableReason: String? = null,
    val feedback: LedgerFeedback? = null,
)

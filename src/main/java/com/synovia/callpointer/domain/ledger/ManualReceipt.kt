/*
 * Pairs a saved ledger entry with unreadable fields, a duplicate flag and payment context.
 */
package com.synovia.callpointer.domain.ledger

data class ManualReceipt(
    val entry: LedgerEntry,
    val duplicate: Boolean? = null,
    val missing: Set<ManualField> = emptySet(),
    val paymentContext: ManualPaymentContext? = null,
)

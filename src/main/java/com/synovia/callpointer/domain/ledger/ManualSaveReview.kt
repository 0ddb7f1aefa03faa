/*
 * Keeps the submitted draft, its save receipt and their comparison together for correction.
 */
package com.synovia.callpointer.domain.ledger

data class ManualSaveReview(
    val submitted: ManualLedgerDraft,
    val receipt: ManualReceipt,
    val comparison: ManualComparison,
)

/*
 * Holds a manual payment's unit, amount meaning and payment method as strings; valid accepts only
 * the listed codes.
 */
package com.synovia.callpointer.domain.ledger

data class ManualPaymentContext(
    val unit: String,
    val meaning: String,
    val payment: String,
) {
    fun valid(): Boolean = unit in setOf("원", "P") &&
        meaning in setOf("NET", "GROSS", "UNKNOWN") &&
        payment in setOf("CASH", "POINT", "CARD", "MIXED", "UNKNOWN")
}

/*
 * Payment kind whose name goes into the draft's payment context.
 */
package com.synovia.callpointer.domain.ledger

enum class CandidatePayment {
    CASH,
    POINT,
    CARD,
    MIXED,
    UNKNOWN
}

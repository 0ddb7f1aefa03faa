/*
 * Decides whether a draft fills grossAmount, netAmount or neither.
 */
package com.synovia.callpointer.domain.ledger

enum class CandidateAmountMeaning {
    GROSS,
    NET,
    UNKNOWN
}

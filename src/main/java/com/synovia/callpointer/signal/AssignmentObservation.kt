/*
 * Immutable record of one observed assignment: the source app and variant, optional departure and
 * destination, an optional amount with its unit, meaning and payment, plus a session signature and
 * the rule that matched. The order reference, the raw-presence flags and the continuity anchor
 * default to null or false.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.ledger.CandidateAmountMeaning
import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.domain.ledger.LedgerSourceApp

data class AssignmentObservation(
    val app: LedgerSourceApp,
    val variant: String,
    val departure: String?,
    val destination: String?,
    val amount: Long?,
    val unit: String,
    val meaning: CandidateAmountMeaning,
    val payment: CandidatePayment,
    val sessionSignature: String,
    val rule: String,
    val orderRef: String? = null,
    val rawDeparturePresent: Boolean = false,
    val rawDestinationPresent: Boolean = false,
    val continuityAnchor: String? = null,
)

/*
 * Describes one manually entered call for the ledger: request id, source app, variant, completion
 * time, call type, four nullable amounts, trip summaries, a confirm flag defaulting to true and
 * optional payment context.
 */
package com.synovia.callpointer.data.remote.ledger

import com.synovia.callpointer.domain.ledger.ManualPaymentContext

data class ManualLedgerRequest(
    val clientRequestId: String,
    val sourceApp: String,
    val variant: String,
    val completedAt: Long,
    val callType: String,
    val displayedAmount: Long?,
    val grossAmount: Long?,
    val feeAmount: Long?,
    val netAmount: Long?,
    val departureSummary: String?,
    val destinationSummary: String?,
    val confirm: Boolean = true,
    val paymentContext: ManualPaymentContext? = null,
)

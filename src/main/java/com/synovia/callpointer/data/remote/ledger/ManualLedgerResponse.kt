/*
 * Result of a manual ledger submission; success defaults to false and the entry stays an untyped
 * Gson JsonObject.
 */
package com.synovia.callpointer.data.remote.ledger

import com.synovia.callpointer.domain.ledger.ManualPaymentContext
import com.google.gson.JsonObject

data class ManualLedgerResponse(
    val success: Boolean = false,
    val duplicate: Boolean? = null,
    val entry: JsonObject? = null,
    val paymentContext: ManualPaymentContext? = null,
)

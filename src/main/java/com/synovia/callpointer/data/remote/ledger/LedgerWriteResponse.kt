/*
 * Reports a ledger write's outcome; success defaults to false, others to null.
 */
package com.synovia.callpointer.data.remote.ledger

data class LedgerWriteResponse(
    val success: Boolean = false,
    val duplicate: Boolean? = null,
    val entry: LedgerEntryDto? = null,
    val error: String? = null
)

/*
 * Carries a ledger feedback reply, and every field defaults to false or null, so values left unset
 * stay empty.
 */
package com.synovia.callpointer.data.remote.ai

data class LedgerFeedbackResponseDto(
    val success: Boolean = false,
    val feedback: LedgerFeedbackDto? = null,
    val dataMode: String? = null,
    val generatedAt: String? = null,
    val code: String? = null,
    val periodType: String? = null,
    val tone: String? = null
)

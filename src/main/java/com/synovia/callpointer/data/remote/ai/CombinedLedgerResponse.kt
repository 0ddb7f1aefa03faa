/*
 * Combined feedback reply; every field has a default, so a bare instance has success false and no
 * periods.
 */
package com.synovia.callpointer.data.remote.ai

data class CombinedLedgerResponse(
    val success: Boolean = false,
    val tone: String? = null,
    val dataMode: String? = null,
    val generatedAt: String? = null,
    val daily: PeriodFeedbackResponse? = null,
    val weekly: PeriodFeedbackResponse? = null,
    val monthly: PeriodFeedbackResponse? = null
)

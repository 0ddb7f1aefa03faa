/*
 * Carries period feedback: an availability flag with its reason, a summary, a goal assessment and
 * three text lists, all nullable.
 */
package com.synovia.callpointer.data.remote.ai

data class PeriodFeedbackResponse(
    val available: Boolean? = null,
    val unavailableReason: String? = null,
    val summary: String? = null,
    val goalAssessment: String? = null,
    val strengths: List<String>? = null,
    val cautions: List<String>? = null,
    val nextActions: List<String>? = null
)

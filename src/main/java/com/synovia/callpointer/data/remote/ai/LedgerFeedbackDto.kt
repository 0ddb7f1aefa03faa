/*
 * Carries a summary, a goal assessment and three lists of text; every field is nullable and
 * defaults to null.
 */
package com.synovia.callpointer.data.remote.ai

data class LedgerFeedbackDto(
    val summary: String? = null,
    val goalAssessment: String? = null,
    val strengths: List<String>? = null,
    val cautions: List<String>? = null,
    val nextActions: List<String>? = null,
)

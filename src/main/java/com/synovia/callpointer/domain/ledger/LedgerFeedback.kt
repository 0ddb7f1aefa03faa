/*
 * Holds generated feedback for one ledger period: a summary, a goal assessment and lists of
 * strengths, cautions and next actions, defaulting to a daily period and a realistic tone.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerFeedback(
    val summary: String,
    val goalAssessment: String,
    val strengths: List<String>,
    val cautions: List<String>,
    val nextActions: List<String>,
    val generatedAt: String,
    val period: LedgerPeriod = LedgerPeriod.DAILY,
    val tone: FeedbackTone = FeedbackTone.REALISTIC
)

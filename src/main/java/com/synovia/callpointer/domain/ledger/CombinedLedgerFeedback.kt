/*
 * Groups one feedback tone with daily, weekly and monthly period feedback.
 */
package com.synovia.callpointer.domain.ledger

data class CombinedLedgerFeedback(val tone: FeedbackTone, val daily: PeriodFeedback, val weekly: PeriodFeedback, val monthly: PeriodFeedback)

/*
 * Wraps a LedgerFeedbackError as an exception whose message is that reason's text.
 */
package com.synovia.callpointer.domain.ledger

class LedgerFeedbackException(val reason: LedgerFeedbackError) : Exception(reason.message)

package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback

/**
 * Sends one combined ledger request and suspends until feedback is returned.
 */
interface LedgerFeedbackRepository {
    suspend fun request(input: CombinedLedgerRequest): CombinedLedgerFeedback
}

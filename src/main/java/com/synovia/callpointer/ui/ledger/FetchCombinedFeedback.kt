/*
 * Forwards a combined ledger request to the view model's feedback repository and returns its
 * feedback unchanged.
 */
package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback

suspend fun LedgerViewModel.fetchCombinedFeedback(input: com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest): CombinedLedgerFeedback =
    feedbackRepository.request(input)

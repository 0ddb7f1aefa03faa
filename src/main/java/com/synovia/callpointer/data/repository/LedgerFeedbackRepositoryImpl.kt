/*
 * Requests combined ledger feedback from the remote API using a bearer token and rejects empty
 * input before any call. Replies whose tone differs from the request are rejected, and every other
 * failure becomes a LedgerFeedbackException.
 */
package com.synovia.callpointer.data.repository

import android.util.Log
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.data.remote.ai.LedgerFeedbackApi
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback
import com.synovia.callpointer.domain.ledger.LedgerFeedbackError
import com.synovia.callpointer.domain.ledger.LedgerFeedbackException
import java.util.concurrent.CancellationException

class LedgerFeedbackRepositoryImpl(
    private val api: LedgerFeedbackApi,
    private val tokens: TokenStorage
) : LedgerFeedbackRepository {
    override suspend fun request(input: CombinedLedgerRequest): CombinedLedgerFeedback {
        // Checked outside the try, so EMPTY is thrown without reading a token or calling the API.
        if (input.availableCount() == 0) throw LedgerFeedbackException(LedgerFeedbackError.EMPTY)
        return try {
            val token = tokens.readToken() ?: throw LedgerFeedbackException(LedgerFeedbackError.AUTH)
            val response = api.feedback("Bearer $token", input)
            // A reply in a different tone than requested counts as FORMAT.
            if (response.tone != input.tone) throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
            Log.d(
                "CallPointerLedgerAI",
                "combined response tone=${response.tone} daily=${response.daily?.available} weekly=${response.weekly?.available} monthly=${response.monthly?.available}"
            )
            response.toCombinedFeedback()
        } catch (e: CancellationException) {
            // Rethrown unchanged so coroutine cancellation is not reported as a feedback error.
            throw e
        } catch (e: LedgerFeedbackException) {
            // Caught before Exception so AUTH and FORMAT keep their reason.
            throw e
        } catch (e: Exception) {
            throw LedgerFeedbackException(feedbackError(e))
        }
    }
}

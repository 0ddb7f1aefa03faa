/*
 * Runs one combined ledger feedback request under a 46-second timeout and publishes the outcome to
 * feedback as a LedgerFeedbackState tagged with the caller's fingerprint. Only a successful result
 * is also cached in results under the tone key. Timeouts and other failures set an error state
 * without caching it, and coroutine cancellation is rethrown.
 */
package com.synovia.callpointer.ui.ledger

import android.os.SystemClock
import android.util.Log
import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback
import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerFeedbackError
import com.synovia.callpointer.domain.ledger.LedgerFeedbackException
import com.synovia.callpointer.domain.ledger.LedgerFeedbackState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlin.text.take

internal suspend fun LedgerViewModel.analyzeLedger(input: CombinedLedgerRequest, fingerprint: String, key: FeedbackTone) {
    Log.d("CallPointerLedgerAI", "combined request mode=TEST_FIXTURE tone=${input.tone} periods=daily,weekly,monthly fp=${fingerprint.take(8)}")
    val started = SystemClock.elapsedRealtime()
    try {
        val result: CombinedLedgerFeedback = withTimeout(46_000) { fetchCombinedFeedback(input) }
        feedback.value = LedgerFeedbackState(fingerprint, result = result)
        // Caches the state that was just published, so the cached entry carries the same
        // fingerprint.
        results[key] = feedback.value
        Log.d("CallPointerLedgerAI", "success latency=${SystemClock.elapsedRealtime() - started}")
    } catch (timeout: TimeoutCancellationException) {
        // TimeoutCancellationException is itself a CancellationException, so this catch must come
        // before the rethrow below; otherwise timeouts would escape instead of showing TIMEOUT.
        feedback.value = LedgerFeedbackState(fingerprint, error = LedgerFeedbackError.TIMEOUT)
    } catch (cancelled: CancellationException) {
        throw cancelled
    } catch (failure: Exception) {
        // Any failure other than LedgerFeedbackException falls back to SERVER.
        val reason = (failure as? LedgerFeedbackException)?.reason ?: LedgerFeedbackError.SERVER
        feedback.value = LedgerFeedbackState(fingerprint, error = reason)
        Log.w("CallPointerLedgerAI", "failure type=${reason.name}")
    }
}

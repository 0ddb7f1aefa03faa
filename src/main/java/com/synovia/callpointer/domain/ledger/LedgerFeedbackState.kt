/*
 * Holds one feedback request's loading flag, result and error, tagged with the fingerprint of the
 * data it was made for.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerFeedbackState(
    val fingerprint: String? = null,
    val loading: Boolean = false,
    val result: CombinedLedgerFeedback? = null,
    val error: LedgerFeedbackError? = null,
) {
    /**
     * A null fingerprint is never stale.
     */
    fun stale(currentFingerprint: String): Boolean =
        fingerprint != null && fingerprint != currentFingerprint

    fun canRequest(currentFingerprint: String, count: Int): Boolean =
        count > 0 && !loading && (result == null || stale(currentFingerprint))
}

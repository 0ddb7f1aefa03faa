/*
 * Decides whether field-test uploads are allowed and how long to wait between retries.
 */
package com.synovia.callpointer.signal

object FieldTestUploadPolicy {
    /**
     * Every condition must hold, so an observation made before consent.since is refused.
     */
    fun permits(active: Boolean, consent: FieldTestConsent, observedAt: Long): Boolean = active && consent.version == "FIELD_TEST_CONSENT_V3" && consent.enabled && consent.owner > 0L && consent.install.isNotBlank() && observedAt >= consent.since
    /**
     * Doubles the delay up to a 900000 ms ceiling, so 600000 becomes 900000.
     */
    fun backoff(previous: Long): Long = (previous * 2).coerceAtMost(15 * 60_000L)
}

/*
 * Groups the three period feedback requests that are sent together, with a SHA-256 fingerprint and
 * a count of usable periods.
 */
package com.synovia.callpointer.data.remote.ai

import java.security.MessageDigest

data class CombinedLedgerRequest(
    val tone: String,
    val daily: LedgerFeedbackRequestDto,
    val weekly: LedgerFeedbackRequestDto,
    val monthly: LedgerFeedbackRequestDto,
    val dataMode: String = "TEST_FIXTURE"
) {
    /**
     * Hashes the tone, the data mode and each period's fingerprint, in that order, into 64 hex
     * characters.
     */
    fun fingerprint(): String {
        val raw = buildString {
            append(tone)
            append(dataMode)
            append(daily.fingerprint())
            append(weekly.fingerprint())
            append(monthly.fingerprint())
        }
        return MessageDigest.getInstance("SHA-256")
            .digest(raw.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * A period counts only if it has calls and enough working days (WEEKLY 3, MONTHLY 7, otherwise
     * 1); a null summary counts as 0 days.
     */
    fun availableCount(): Int =
        listOf(daily, weekly, monthly).count { request ->
            request.totalCalls > 0 && (request.periodSummary?.workingDayCount ?: 0) >= when (request.periodType) {
                "WEEKLY" -> 3
                "MONTHLY" -> 7
                else -> 1
            }
        }
}

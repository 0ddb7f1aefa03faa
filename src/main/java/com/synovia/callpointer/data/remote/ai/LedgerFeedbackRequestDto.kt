/*
 * Carries one day's ledger totals, targets and remaining amounts, plus an optional period summary,
 * as a request payload. It also derives a SHA-256 hex fingerprint of the whole payload, so
 * identical contents always give the same value.
 */
package com.synovia.callpointer.data.remote.ai

import com.synovia.callpointer.domain.ledger.LedgerPeriodSummary
import com.synovia.callpointer.domain.ledger.LedgerTotals
import com.google.gson.Gson
import java.security.MessageDigest

data class LedgerFeedbackRequestDto(
    val dataMode: String = "TEST_FIXTURE",
    val date: String,
    val totalRevenue: Long,
    val totalNetRevenue: Long,
    val totalFee: Long,
    val totalCalls: Int,
    val driverCallCount: Int,
    val deliveryCallCount: Int,
    val averageRevenuePerCall: Double,
    val averageNetRevenuePerCall: Double,
    val firstCallAt: Long?,
    val lastCallAt: Long?,
    val dailyTargetRevenue: Long,
    val dailyAchievementRate: Double,
    val monthlyRevenue: Long,
    val monthlyTargetRevenue: Long,
    val monthlyAchievementRate: Double,
    val platformSummary: Map<String, LedgerTotals>,
    val hourlySummary: Map<Int, LedgerTotals>,
    val remainingDailyTargetAmount: Long,
    val remainingMonthlyTargetAmount: Long,
    val remainingDaysInMonth: Int,
    val requiredAverageDailyRevenueForMonthlyTarget: Double,
    val periodType: String = "DAILY",
    val tone: String = "REALISTIC",
    val periodSummary: LedgerPeriodSummary? = null
) {
    /**
     * Every field feeds the hash, so a change to any figure, tone, periodType or periodSummary
     * yields a different fingerprint.
     */
    fun fingerprint(): String {
        // Sort the summary maps so the JSON, and thus the hash, does not depend on map iteration order
        val sortedRequest = this.copy(
            platformSummary = platformSummary.toSortedMap(),
            hourlySummary = hourlySummary.toSortedMap()
        )
        val md = MessageDigest.getInstance("SHA-256")
        // Gson's default settings leave out null fields, such as a missing firstCallAt, rather
        // than writing them as null.
        val json = Gson().toJson(sortedRequest)
        val bytes = json.toByteArray(Charsets.UTF_8)
        val digest = md.digest(bytes)
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
        // string.
        return digest.joinToString("") { "%02x".format(it) }
    }
}

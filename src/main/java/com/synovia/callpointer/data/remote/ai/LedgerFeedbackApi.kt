/*
 * Sends a combined ledger feedback request and builds it from completed calls. combinedFeedbackDto
 * calls periodFeedbackDto once for each period, with the same clock and zone. periodFeedbackDto
 * starts from the policy's feedback result, turned into a DTO by toFeedbackDto. It then replaces
 * that DTO's totals, counts and summaries with figures from only the calls selected for that
 * period.
 */
package com.synovia.callpointer.data.remote.ai

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import com.synovia.callpointer.domain.ledger.CompletedCall
import com.synovia.callpointer.domain.ledger.DailyLedgerFeedbackInput
import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerCalculationPolicy
import com.synovia.callpointer.domain.ledger.LedgerCallType
import com.synovia.callpointer.domain.ledger.LedgerPeriod
import com.synovia.callpointer.domain.ledger.LedgerPeriodCalculation
import com.synovia.callpointer.domain.ledger.LedgerTargets
import java.util.Calendar
import java.util.TimeZone

interface LedgerFeedbackApi {

    /**
     * Retrofit sends the authorization string as the whole header value, so the caller must supply
     * it in full.
     */
    @POST("api/ai/ledger-feedback.php")
    suspend fun feedback(
        @Header("Authorization") authorization: String,
        @Body request: CombinedLedgerRequest
    ): CombinedLedgerResponse
}

fun periodFeedbackDto(
    calls: List<CompletedCall>,
    targets: LedgerTargets,
    now: Long,
    zone: TimeZone,
    period: LedgerPeriod,
    tone: FeedbackTone,
): LedgerFeedbackRequestDto {
    // The copy below does not overwrite some fields, such as the date and the target figures, so
    // they come from this calculation over all calls.
    val calculation = LedgerCalculationPolicy.feedback(calls, targets, now, zone)
    // Only the calls that fall in the requested period feed the totals, counts, averages and
    // summaries below.
    val selected = LedgerPeriodCalculation.selected(calls, period, now, zone)
    val totals = LedgerCalculationPolicy.totals(selected)
    // The averages fall back to 0.0 for an empty period instead of dividing by zero; for example,
    // 30000 revenue over 4 calls gives 7500.0. The hourly keys are the hour of day, 0 to 23, in
    // the given zone, and both summary maps are sorted by key. periodSummary gets the full call
    // list together with the period.
    return calculation.toFeedbackDto().copy(
        totalRevenue = totals.revenue,
        totalNetRevenue = totals.net,
        totalFee = totals.fee,
        totalCalls = totals.calls,
        driverCallCount = selected.count { it.callType == LedgerCallType.DRIVER },
        deliveryCallCount = selected.count { it.callType == LedgerCallType.DELIVERY },
        averageRevenuePerCall = if (selected.isEmpty()) 0.0 else totals.revenue.toDouble() / selected.size,
        averageNetRevenuePerCall = if (selected.isEmpty()) 0.0 else totals.net.toDouble() / selected.size,
        firstCallAt = selected.minOfOrNull { it.completedAt },
        lastCallAt = selected.maxOfOrNull { it.completedAt },
        platformSummary = selected.groupBy { it.sourceApp }
            .mapValues { (_, calls) -> LedgerCalculationPolicy.totals(calls) }
            .toSortedMap(),
        hourlySummary = selected.groupBy { call ->
            Calendar.getInstance(zone).apply { timeInMillis = call.completedAt }
                .get(Calendar.HOUR_OF_DAY)
        }.mapValues { (_, calls) -> LedgerCalculationPolicy.totals(calls) }
            .toSortedMap(),
        periodType = period.name,
        tone = tone.name,
        periodSummary = LedgerPeriodCalculation.summary(calls, period, targets, now, zone),
    )
}

/**
 * Maps each field to the request DTO; the percentage values go into the rate fields, and both
 * summary maps are copied into key-sorted maps.
 */
fun DailyLedgerFeedbackInput.toFeedbackDto(): LedgerFeedbackRequestDto =
    LedgerFeedbackRequestDto(
        date = date,
        totalRevenue = totalRevenue,
        totalNetRevenue = totalNet,
        totalFee = totalFee,
        totalCalls = totalCalls,
        driverCallCount = driverCount,
        deliveryCallCount = deliveryCount,
        averageRevenuePerCall = averageRevenue,
        averageNetRevenuePerCall = averageNet,
        firstCallAt = firstCompletedAt,
        lastCallAt = lastCompletedAt,
        dailyTargetRevenue = dailyTarget,
        dailyAchievementRate = dailyAchievementPercent,
        monthlyRevenue = monthlyRevenue,
        monthlyTargetRevenue = monthlyTarget,
        monthlyAchievementRate = monthlyAchievementPercent,
        platformSummary = platformSummary.toSortedMap(),
        hourlySummary = hourlySummary.toSortedMap(),
        remainingDailyTargetAmount = remainingDailyTargetAmount,
        remainingMonthlyTargetAmount = remainingMonthlyTargetAmount,
        remainingDaysInMonth = remainingDaysInMonth,
        requiredAverageDailyRevenueForMonthlyTarget = requiredAverageDailyRevenueForMonthlyTarget,
    )

/**
 * All three periods use the same now and zone, so they describe one instant; dataMode keeps its
 * default.
 */
fun combinedFeedbackDto(
    calls: List<CompletedCall>,
    targets: LedgerTargets,
    now: Long,
    zone: TimeZone,
    tone: FeedbackTone,
): CombinedLedgerRequest = CombinedLedgerRequest(
    tone = tone.name,
    daily = periodFeedbackDto(calls, targets, now, zone, LedgerPeriod.DAILY, tone),
    weekly = periodFeedbackDto(calls, targets, now, zone, LedgerPeriod.WEEKLY, tone),
    monthly = periodFeedbackDto(calls, targets, now, zone, LedgerPeriod.MONTHLY, tone),
)

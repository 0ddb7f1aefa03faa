/*
 * Derives daily and monthly ledger figures from completed calls. Calls are bucketed by the
 * business-day string from LedgerBusinessDay: today matches the whole string, and month matches
 * its first seven characters. totals sums each bucket, and feedback combines those sums with the
 * daily and monthly targets into one DailyLedgerFeedbackInput. It uses achievement for the
 * percentages and Asia/Seoul calendars for hours and days left.
 */
package com.synovia.callpointer.domain.ledger

import java.util.Calendar
import java.util.TimeZone

object LedgerCalculationPolicy {

    fun date(at: Long, zone: TimeZone): String = LedgerBusinessDay.at(at)

    /**
     * Keeps calls whose business day equals now's, newest first.
     */
    fun today(calls: List<CompletedCall>, now: Long, zone: TimeZone): List<CompletedCall> =
        calls.filter { date(it.completedAt, zone) == date(now, zone) }.sortedByDescending { it.completedAt }

    fun month(calls: List<CompletedCall>, now: Long, zone: TimeZone): List<CompletedCall> =
        calls.filter { date(it.completedAt, zone).take(7) == date(now, zone).take(7) }

    /**
     * An empty list yields zero sums and a count of 0.
     */
    fun totals(calls: List<CompletedCall>): LedgerTotals {
        val revenue = calls.sumOf { it.grossRevenue }
        val fee = calls.sumOf { it.feeAmount }
        val net = calls.sumOf { it.netRevenue }
        return LedgerTotals(revenue, fee, net, calls.size)
    }

    /**
     * For example, revenue 45000 against target 60000 gives 75.0; a zero or negative target gives
     * 0.0 instead of dividing.
     */
    fun achievement(revenue: Long, target: Long): Double =
        if (target <= 0L) 0.0 else revenue.toDouble() / target.toDouble() * 100.0

    fun feedback(calls: List<CompletedCall>, targets: LedgerTargets, now: Long, zone: TimeZone): DailyLedgerFeedbackInput {
        val today = today(calls, now, zone)
        val totals = totals(today)
        val monthTotals = totals(month(calls, now, zone))
        // Remaining days are counted from six hours before now.
        val seoul = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Seoul")).apply { timeInMillis = now - 6 * 60 * 60_000L }
        // Today is counted as remaining: day 28 of a 30-day month gives 30 - 28 + 1 = 3, so the
        // value is always at least 1.
        val remainingDays = seoul.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) - seoul.get(java.util.Calendar.DAY_OF_MONTH) + 1
        // Clamped so that exceeding the monthly target reports 0, not a negative amount.
        val monthRemaining = (targets.monthly - monthTotals.revenue).coerceAtLeast(0)
        // With no calls today, the averages are 0.0 and the first and last times are null. Hourly
        // buckets are keyed by the Asia/Seoul hour of completion, from 0 to 23.
        return DailyLedgerFeedbackInput(
            date = date(now, zone),
            totalRevenue = totals.revenue,
            totalNet = totals.net,
            totalCalls = totals.calls,
            driverCount = today.count { it.callType == LedgerCallType.DRIVER },
            deliveryCount = today.count { it.callType == LedgerCallType.DELIVERY },
            averageRevenue = if (today.isEmpty()) 0.0 else totals.revenue.toDouble() / today.size,
            averageNet = if (today.isEmpty()) 0.0 else totals.net.toDouble() / today.size,
            firstCompletedAt = today.minOfOrNull { it.completedAt },
            lastCompletedAt = today.maxOfOrNull { it.completedAt },
            dailyTarget = targets.daily,
            dailyAchievementPercent = achievement(totals.revenue, targets.daily),
            monthlyRevenue = monthTotals.revenue,
            monthlyTarget = targets.monthly,
            monthlyAchievementPercent = achievement(monthTotals.revenue, targets.monthly),
            platformSummary = today.groupBy { it.sourceApp }.mapValues { totals(it.value) },
            hourlySummary = today.groupBy { Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")).apply { timeInMillis = it.completedAt }.get(Calendar.HOUR_OF_DAY) }.mapValues { totals(it.value) },
            totalFee = totals.fee,
            remainingDailyTargetAmount = (targets.daily - totals.revenue).coerceAtLeast(0),
            remainingMonthlyTargetAmount = monthRemaining,
            remainingDaysInMonth = remainingDays,
            requiredAverageDailyRevenueForMonthlyTarget = monthRemaining.toDouble() / remainingDays,
        )
    }
}

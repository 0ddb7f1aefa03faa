/*
 * Computes the date range of a daily, weekly or monthly period and filters completed calls into
 * it. It then folds the selected calls into per-day totals and period statistics. `bounds` feeds
 * `selected`, and `summary` uses both.
 */
package com.synovia.callpointer.domain.ledger

import java.util.Calendar
import java.util.TimeZone

internal object LedgerPeriodCalculation {
    fun bounds(
        period: LedgerPeriod,
        now: Long,
        zone: TimeZone
    ): Pair<String, String> {
        // The calendar is always built in Seoul time, whatever zone is passed in.
        val seoul = TimeZone.getTimeZone("Asia/Seoul")
        // Shifted back six hours so the business day starts at 06:00.
        fun calendar(): Calendar = Calendar.getInstance(seoul).apply {
            timeInMillis = now - 21600000L
        }
        val start = calendar()
        when (period) { LedgerPeriod.DAILY -> Unit
            LedgerPeriod.WEEKLY ->
                start.add(Calendar.DATE, -(start.get(Calendar.DAY_OF_WEEK) + 5) % 7)
            LedgerPeriod.MONTHLY -> start.set(Calendar.DAY_OF_MONTH, 1) }
        // The end is cloned from the already moved start, so a week ends six days after its
        // Monday.
        val end = (start.clone() as Calendar).apply {
            when (period) { LedgerPeriod.DAILY -> Unit
                LedgerPeriod.WEEKLY -> add(Calendar.DATE, 6)
                LedgerPeriod.MONTHLY -> set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }
        }
        return LedgerDatePolicy.at(start.timeInMillis) to LedgerDatePolicy.at(end.timeInMillis)
    }

    fun selected(
        calls: List<CompletedCall>,
        period: LedgerPeriod,
        now: Long,
        zone: TimeZone
    ): List<CompletedCall> {
        val (start, end) = bounds(period, now, zone)
        return calls.filter {
            // Calls timestamped after now are dropped. The date keys are then compared against the
            // bounds as strings.
            it.completedAt <= now &&
                LedgerCalculationPolicy.date(it.completedAt, zone) in start..end
        }
    }

    fun summary(
        calls: List<CompletedCall>,
        period: LedgerPeriod,
        targets: LedgerTargets,
        now: Long,
        zone: TimeZone
    ): LedgerPeriodSummary {
        val selected = selected(calls, period, now, zone)
        // The sorted map keeps days in key order. That fixes which day wins ties in maxByOrNull
        // and minByOrNull, because the first matching entry is taken.
        val byDay = selected
            .groupBy { LedgerCalculationPolicy.date(it.completedAt, zone) }
            .toSortedMap()
            .mapValues { LedgerCalculationPolicy.totals(it.value) }
        val total = LedgerCalculationPolicy.totals(selected)
        val (start, end) = bounds(period, now, zone)
        return LedgerPeriodSummary(
            startDate = start,
            endDate = end,
            dailySummary = byDay,
            workingDayCount = byDay.size,
            averageDailyRevenue = if (byDay.isEmpty()) 0.0 else total.revenue.toDouble() / byDay.size,
            averageDailyNet = if (byDay.isEmpty()) 0.0 else total.net.toDouble() / byDay.size,
            highestRevenueDate = byDay.maxByOrNull { it.value.revenue }?.key,
            lowestRevenueDate = byDay.minByOrNull { it.value.revenue }?.key,
            dailyTargetAchievedDays = byDay.values.count { it.revenue >= targets.daily },
            targetAchievementRate = when (period) {
                LedgerPeriod.DAILY -> LedgerCalculationPolicy.achievement(total.revenue, targets.daily)
                // Weekly summaries have no target to compare against, so their achievement rate is
                // null.
                LedgerPeriod.WEEKLY -> null
                LedgerPeriod.MONTHLY -> LedgerCalculationPolicy.achievement(total.revenue, targets.monthly)
            }
        )
    }
}

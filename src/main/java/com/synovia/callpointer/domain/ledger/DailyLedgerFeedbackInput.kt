/*
 * Holds one day's ledger totals, averages, completion times and daily and monthly target progress,
 * broken down per platform key and per hour, as input for feedback; trailing fields have defaults
 * so callers may omit them.
 */
package com.synovia.callpointer.domain.ledger

/**
 * Plain data holder; it computes nothing, so callers must keep totals, averages and percentages
 * consistent.
 */
data class DailyLedgerFeedbackInput(
    val date: String,
    val totalRevenue: Long,
    val totalNet: Long,
    val totalCalls: Int,
    val driverCount: Int,
    val deliveryCount: Int,
    val averageRevenue: Double,
    val averageNet: Double,
    val firstCompletedAt: Long?,
    val lastCompletedAt: Long?,
    val dailyTarget: Long,
    val dailyAchievementPercent: Double,
    val monthlyRevenue: Long,
    val monthlyTarget: Long,
    val monthlyAchievementPercent: Double,
    val platformSummary: Map<String, LedgerTotals>,
    val hourlySummary: Map<Int, LedgerTotals>,
    val totalFee: Long = 0L,
    val remainingDailyTargetAmount: Long = 0L,
    val remainingMonthlyTargetAmount: Long = 0L,
    val remainingDaysInMonth: Int = 1,
    val requiredAverageDailyRevenueForMonthlyTarget: Double = 0.0,
)

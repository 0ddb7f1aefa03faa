/*
 * Carries the result of summarizing a date range of ledger totals: per-day totals, averages,
 * highest and lowest revenue dates, and target-hit counts.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerPeriodSummary(
  val startDate: String,
  val endDate: String,
  val dailySummary: Map<String, LedgerTotals>,
  val workingDayCount: Int,
  val averageDailyRevenue: Double,
  val averageDailyNet: Double,
  val highestRevenueDate: String?,
  val lowestRevenueDate: String?,
  val dailyTargetAchievedDays: Int,
  val targetAchievementRate: Double?,
)

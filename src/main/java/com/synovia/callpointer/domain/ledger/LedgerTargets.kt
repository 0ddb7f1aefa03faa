package com.synovia.callpointer.domain.ledger

data class LedgerTargets(val daily: Long = 200000, val monthly: Long = 5000000) {
  // A chip picks its amount; a second tap keeps it, since save rejects a target of zero.
  fun selectDailyTarget(amount: Long): LedgerTargets = copy(daily = amount)
  fun selectMonthlyTarget(amount: Long): LedgerTargets = copy(monthly = amount)
  companion object {
    const val MAX_AMOUNT = 1_000_000_000L
    val dailyPresets = listOf(150_000L, 200_000L, 250_000L, 300_000L, 400_000L)
    val monthlyPresets = listOf(3_000_000L, 4_000_000L, 5_000_000L, 6_000_000L, 8_000_000L, 10_000_000L)
    fun parse(text: String): Long? {
      val value = text.trim()
      // Only digits are allowed, so signs, commas, spaces and decimal points are all rejected.
      if (value.isEmpty() || !value.all(Char::isDigit)) return null
      // toLongOrNull returns null on overflow; zero or anything above MAX_AMOUNT also yields null.
      return value.toLongOrNull()?.takeIf { it in 1..MAX_AMOUNT }
    }
  }
}

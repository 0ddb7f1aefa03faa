/*
 * Holds one server ETA reply, and valid() gates every value derived from it: won per minute,
 * signal level and display label. cacheTtlMs turns the server timing fields and the local cache
 * age into a remaining cache lifetime.
 */
package com.synovia.callpointer.signal

import java.util.Locale

data class SimpleEtaResult(
  val source: String = "GEMINI_SIMPLE_1",
  val minutes: Int? = null,
  val status: String = "FAILED",
  val failureReason: String = "HTTP_ERROR",
  val generatedAt: Long? = null,
  val expiresAt: Long? = null,
  val serverNow: Long? = null,
  val cacheStatus: String? = null,
  val model: String? = null,
  val promptVersion: String? = null,
  val normalizationVersion: String? = null,
  @Transient val localCacheAgeMs: Long = 0,
) {
  fun valid(): Boolean = source == "GEMINI_SIMPLE_1" && status == "SUCCESS" &&
    failureReason == "NONE" && minutes != null && minutes > 0
  fun referenceWonPerMinute(amount: Int?, unit: String? = null): Int? =
    if (valid() && amount != null && amount > 0 && unit in setOf(null, "원", "KRW")) amount / minutes!! else null
  fun signalLevel(amount: Int?, unit: String? = null, config: SignalRuleConfig = SignalRuleConfig()):
    SignalLevel = CallSignalEngine(config).levelForRate(if (referenceWonPerMinute(amount, unit) != null) amount!!.toDouble() / minutes!! else null)
  fun cacheTtlMs(): Long {
    // With no server timing, the TTL is 180 seconds minus the local cache age, floored at zero.
    if (expiresAt == null && serverNow == null) return (180_000L - localCacheAgeMs).coerceAtLeast(0)
    // 서버 시각 정보가 일부만 있거나 앞뒤가 맞지 않으면 캐시하지 않는다(0).
    val err   = expiresAt ?: return 0
    val now = serverNow  ?: return 0
    val startMs= generatedAt    ?: return 0
    if (startMs > now || err   <= now) return 0
    // Server times are treated as seconds and capped at 180: an expiresAt of 1,100 with a
    // serverNow of 1,000 gives 100,000 ms minus the local age.
    val remaining = (err - now).coerceAtMost(180L)
    return (remaining * 1000L - localCacheAgeMs).coerceAtLeast(0)
  }
  /**
   * Invalid results show only the unavailable text; the amount line falls back to asking for the
   * amount to be checked.
   */
  fun label(amount: Int?, unit: String? = null): String =
    if (!valid()) "AI 시간 확인 불가" else "AI 예상 약 ${minutes}분\n${referenceWonPerMinute(amount, unit)?.let { "분당단가 약 ${"%,d".format(Locale.KOREA, it)}원/분" } ?: "금액 확인 필요"}\n표시금액 기준 · 교통 미조회\n접근·고객 대기·경유 정차 제외"
}

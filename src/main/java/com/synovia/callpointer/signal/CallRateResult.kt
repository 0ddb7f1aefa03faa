/*
 * Carries one rate evaluation and derives two display values from it: a whole-number rate and a
 * label chosen by the policy string.
 */
package com.synovia.callpointer.signal

data class CallRateResult(
    val callRef: String,
    val displayedWon: Int?,
    val evaluationWon: Double?,
    val minutes: Int?,
    val timeSource: String,
    val policy: String,
    val rate: Double?,
    val level: SignalLevel,
) {
    /**
     * toLong truncates toward zero, so a rate of 1234.9 shows as 1234; a null rate stays null.
     */
    val displayRate: Long? get() = rate?.toLong()
    val basisLabel: String
        get() = when (policy) {
            "ASSUMED_20_PERCENT" -> "총요금 20% 차감 가정 · 실제 순익 아님"
            "ALREADY_AFTER_FEE" -> "차감 후 표시금액 기준 · 추가 차감 없음"
            else -> "표시금액 기준"
        }
}

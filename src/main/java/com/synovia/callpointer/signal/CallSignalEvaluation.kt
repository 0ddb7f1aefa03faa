/*
 * Holds one evaluation result and derives its display texts from the reason codes and metrics.
 */
package com.synovia.callpointer.signal

data class CallSignalEvaluation(
    val candidate: CallCandidate,
    val evaluationMode: EvaluationMode,
    val totalScore: Int?,
    val signalLevel: SignalLevel,
    val reasonCodes: List<SignalReason>,
    val metrics: SignalMetrics,
) {
    /**
     * This is keyed on the first reason code only, so reasonCodes must be non-empty;
     * LOW_CONFIDENCE and other codes fall to the generic partial message.
     */
    val summaryText: String
        get() = when (reasonCodes.first()) {
            SignalReason.HIGH_WON_PER_MINUTE ->
                "분당단가 ${minuteRateText}원으로 초기 기준 이상입니다."
            SignalReason.NORMAL_WON_PER_MINUTE ->
                "분당단가 ${minuteRateText}원으로 초기 보통 기준입니다."
            SignalReason.LOW_WON_PER_MINUTE ->
                "분당단가 ${minuteRateText}원으로 초기 기준보다 낮습니다."
            SignalReason.MISSING_PRICE ->
                "유효한 금액이 없어 판정할 수 없습니다."
            SignalReason.MISSING_ROUTE ->
                "출발·도착 정보가 부족해 판정할 수 없습니다."
            SignalReason.MISSING_ESTIMATED_MINUTES ->
                "운행시간 미확보로 부분 평가입니다. 분당단가는 계산하지 않았습니다."
            SignalReason.UNVERIFIED_TIME_SOURCE ->
                "이 앱의 운행시간은 검증 전입니다. 부분 평가로 유지합니다."
            else -> "파싱 근거가 부족해 부분 평가로 유지합니다."
        }

    /**
     * Truncates toward zero, so 749.9 becomes "749"; a null rate shows the not-computed label.
     */
    val minuteRateText: String
        get() = metrics.wonPerMinute?.toLong()?.toString() ?: "미계산"
}

/*
 * Snapshot the controller publishes: recent evaluations, latest evaluation, current overlay and
 * status text.
 */
package com.synovia.callpointer.signal

data class AutoSignalState(
    val recent: List<CallSignalEvaluation> = emptyList(),
    val latest: CallSignalEvaluation? = null,
    val display: OverlayDisplay? = null,
    val lastShownAt: Long? = null,
    val status: String = "자동 설정 읽는 중",
)

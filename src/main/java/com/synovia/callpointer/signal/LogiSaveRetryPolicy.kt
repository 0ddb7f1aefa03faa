/*
 * Maps an HTTP status from a save to a retry decision and to a Korean message. The two maps are
 * independent, so a status such as 429 is retried yet still gets the input-check message.
 */
package com.synovia.callpointer.signal

internal object LogiSaveRetryPolicy {
    fun forHttp(statusCode: Int): LogiSaveFailureDisposition {
        return when (statusCode) {
            408, 425, 429 -> LogiSaveFailureDisposition.RETRY
            else -> if (statusCode >= 500) {
                LogiSaveFailureDisposition.RETRY
            } else {
                LogiSaveFailureDisposition.REQUIRE_USER_ACTION
            }
        }
    }

    fun messageForHttp(statusCode: Int): String {
        return when (statusCode) {
            401, 403 -> "저장 중단 · 로그인 확인 필요"
            409 -> "저장 중단 · 중복 기록 확인 필요"
            in 400..499 -> "저장 중단 · 입력 확인 필요"
            else -> "저장 중단 · 서버 응답 확인 필요"
        }
    }
}

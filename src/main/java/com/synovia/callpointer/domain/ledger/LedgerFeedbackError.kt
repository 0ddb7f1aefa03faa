/*
 * Enumerates feedback failure reasons, each with a Korean user-facing message, covering network,
 * server, authentication, rate limit, timeout, response format, empty records and invalid
 * statistics.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerFeedbackError(val message: String) {
    NETWORK("네트워크 연결을 확인해주세요."),
    SERVER("AI 서버 오류입니다. 잠시 후 다시 시도해주세요."),
    AUTH("로그인이 만료되었거나 인증할 수 없습니다."),
    RATE_LIMIT("호출 제한입니다. 15초 후 다시 시도해주세요."),
    TIMEOUT("AI 응답 시간이 초과되었습니다. 다시 시도해주세요."),
    FORMAT("AI 응답 형식이 올바르지 않습니다."),
    EMPTY("오늘 기록이 아직 없습니다."),
    INVALID("가계부 통계 데이터를 확인해주세요.")
}

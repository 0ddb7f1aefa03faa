/*
 * Lists the outcomes of a server login check, each with the Korean label shown to the user.
 */
package com.synovia.callpointer.ui.setup

enum class LoginReadiness(val label: String) {
    UNCHECKED("서버 로그인 미확인"), CHECKING("서버 로그인 확인 중"), VALID("서버 로그인 확인됨"),
    OWNER_UNAVAILABLE("로그인 정보 읽기 불가"), REJECTED("서버 인증 거절 · 로그인 확인 필요"),
    NETWORK("네트워크 확인 필요"), SERVER("서버 응답 확인 필요"), ISOLATED("시험 격리 중 · 인증 조회 보류"),
    OWNER_CHANGED("계정 변경 · 다시 확인 필요")
}

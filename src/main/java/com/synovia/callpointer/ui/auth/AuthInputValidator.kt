/*
 * Validates and normalizes login input: each check returns an error message, or null when the
 * input is acceptable.
 */
package com.synovia.callpointer.ui.auth

internal object AuthInputValidator {
    private val loginIdRegex = Regex("^[a-z0-9._-]{4,30}$")

    fun normalizeLoginId(value: String): String {
        return value.trim().lowercase()
    }

    fun loginIdError(value: String): String? {
        // Matching runs on the trimmed, lowercased form, so " User.01 " passes as "user.01".
        val loginId = normalizeLoginId(value)
        return if (loginIdRegex.matches(loginId)) {
            null
        } else {
            "아이디는 4~30자의 영문 소문자, 숫자, ., _, -만 사용할 수 있습니다."
        }
    }

    fun passwordError(value: String): String? =
        if (value.length in 8..128) {
            null
        } else {
            "비밀번호는 8자 이상 입력해주세요."
        }
}

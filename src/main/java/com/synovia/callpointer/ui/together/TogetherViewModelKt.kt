/*
 * Pure helpers: phone normalization keeps only digits and '+', and draft validation returns the
 * first failing message, or null when the draft is valid.
 */
@file:JvmName("TogetherViewModelKt")

package com.synovia.callpointer.ui.together

fun normalizePhone(value: String): String = value.filter { it.isDigit() || it == '+' }

fun validateDraft(draft: RideDraft, hasCurrentLocation: Boolean): String? =
    when {
        draft.message.trim().isEmpty() -> "메시지를 입력해주세요."
        draft.message.trim().length > 200 -> "메시지는 200자 이하로 입력해주세요."
        // The number must start with +82 or 0, followed by 8–11 digits; "01012345678" passes
        // because it is 0 plus ten digits.
        !Regex("^(?:\\+82|0)[0-9]{8,11}$").matches(normalizePhone(draft.phone)) -> "연락번호를 확인해주세요."
        !hasCurrentLocation -> "현재 위치를 확인할 수 없습니다."
        draft.capacity !in 2..8 -> "모집 인원을 2~8명으로 선택해주세요."
        else -> null
    }

package com.synovia.callpointer.ui.more

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.Regex

/**
 * Keeps digits and '+', capped at 20 characters, e.g. "+82 10-1234-5678" becomes "+821012345678".
 */
fun normalizeContactPhone(value: String): String =
    value.filter { it.isDigit() || it == '+' }.take(20)

fun isValidContactPhone(value: String): Boolean =
    Regex("""^(?:\+82|0)[0-9]{8,11}$""").matches(value)

fun maskContactPhone(value: String): String {
    if (value.isBlank()) return "등록되지 않음"
    val digits = value.filter { it.isDigit() }
    if (digits.length < 7) return "등록됨"
    // Example: "01012345678" gives "010-****-5678".
    return "${digits.take(3)}-****-${digits.takeLast(4)}"
}

fun formatLastSyncAt(timestampMillis: Long?, nowMillis: Long = System.currentTimeMillis()): String {
    if (timestampMillis == null) return "동기화 기록 없음"
    // Timestamps in the future fall through to the formatted date
    if (nowMillis >= timestampMillis && nowMillis - timestampMillis < DateUtils.MINUTE_IN_MILLIS) return "방금 전"
    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(Date(timestampMillis))
}

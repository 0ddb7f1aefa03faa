/*
 * Builds compact overlay text in three parts joined by middle dots: the amount, then a rate or
 * status, then the source app.
 */
package com.synovia.callpointer.signal

import java.util.Locale

object OverlayMiniFormatter {
    fun amount(value: Int?, unit: String?): String {
        // A null or negative amount shows a placeholder label instead of a number.
        if (value == null || value < 0) return "금액 미확인"
        val formatted = if (value >= 1_000) {
            // From 1,000 upward the amount is shown in thousands with one decimal and a trailing
            // ".0" removed, so 12,000 becomes 12K and 12,345 becomes 12.3K. Locale.ROOT keeps the
            // decimal separator a dot.
            String.format(Locale.ROOT, "%.1f", value / 1_000.0).removeSuffix(".0") + "K"
        } else {
            value.toString()
        }
        // Unit "P" gets a spaced suffix, and any other unit, including null, gets the other
        // suffix.
        return formatted + if (unit == "P") " P" else "원"
    }

    fun line(source: String, amount: Int?, unit: String?, mode: String?, rate: Double?): String {
        // A per-minute rate shows only in FULL mode when the rate is finite and not negative.
        // toLong truncates, so 12.9 shows as 12.
        val third = if (mode == "FULL" && rate != null && rate.isFinite() && rate >= 0) {
            "${rate.toLong()}/분"
        } else {
            when (mode) {
                "ASSIGNED" -> "배정됨"
                "COMPLETION_PENDING" -> "완료 확인 중"
                "COMPLETED" -> "완료"
                else -> "PARTIAL"
            }
        }
        // The source is matched by enum name. An unknown name shows a generic label, and an app
        // with no mapped label shows its enum name.
        val sourceLabel = when (val app = SupportedCallApp.entries.firstOrNull { it.name == source }) {
            SupportedCallApp.LOGI -> "로지"
            SupportedCallApp.CALLMANER -> "콜마너"
            SupportedCallApp.KAKAO -> "카카오"
            null -> "콜"
            else -> app.name
        }
        return "${amount(amount, unit)} · $third · $sourceLabel"
    }
}

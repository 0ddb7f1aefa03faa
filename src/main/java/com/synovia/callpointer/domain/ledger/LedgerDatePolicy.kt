/*
 * Formats, validates and shifts yyyy-MM-dd strings, with Asia/Seoul as the default zone. Every
 * method builds a fresh non-lenient SimpleDateFormat, so no formatter instance is shared.
 */
package com.synovia.callpointer.domain.ledger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object LedgerDatePolicy {
    private const val PATTERN = "yyyy-MM-dd"

    /**
     * Parsing and reformatting must reproduce the input exactly; "2024-02-30" fails the strict
     * parse and returns false.
     */
    fun valid(value: String, zone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")): Boolean = try {
        value.length == 10 && formatter(zone).parse(value)?.let { formatter(zone).format(it) == value } == true
    } catch (e: Exception) {
        false
    }

    fun today(now: Long = System.currentTimeMillis(), zone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")): String = formatter(zone).format(Date(now))

    fun at(epochMillis: Long, zone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")): String = formatter(zone).format(Date(epochMillis))

    /**
     * Returns null for unparseable input. The calendar carries across months, so "2024-01-31"
     * shifted by 1 gives "2024-02-01".
     */
    fun shift(value: String, days: Int, zone: TimeZone = TimeZone.getTimeZone("Asia/Seoul")): String? {
        val date = runCatching { formatter(zone).parse(value) }.getOrNull() ?: return null
        val calendar = Calendar.getInstance(zone).apply { time = date; add(Calendar.DAY_OF_MONTH, days) }
        return formatter(zone).format(calendar.time)
    }

    /**
     * Accepts times from 00:00 to 23:59. If the edited minute equals the original's, the original
     * is returned and keeps its seconds; otherwise the result has zero seconds.
     */
    fun editedTime(date: String, time: String, original: Long): Long? {
        if (!valid(date)) return null
        if (!time.matches(Regex("(?:[01][0-9]|2[0-3]):[0-5][0-9]"))) return null
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("Asia/Seoul"); isLenient = false }
        val editedText = "$date $time"
        if (formatter.format(Date(original)) == editedText) return original
        return runCatching { formatter.parse(editedText)?.time }.getOrNull()
    }

    private fun formatter(zone: TimeZone) = SimpleDateFormat(PATTERN, Locale.ROOT).apply { timeZone = zone; isLenient = false }
}

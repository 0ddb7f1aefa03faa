/*
 * Assigns timestamps to Seoul business days running 06:00 to 06:00 and derives day and month
 * millisecond bounds, a readable range label and UTC boundary text.
 */
package com.synovia.callpointer.domain.ledger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object LedgerBusinessDay {
    const val VERSION = "KST_0600_V1"
    const val ZONE = "Asia/Seoul"

    // A business day starts at 06:00 local time, so times are shifted back six hours.
    private const val OFFSET = 21_600_000L

    fun today(now: Long = System.currentTimeMillis()): String = at(now)

    /**
     * Shifting back six hours before formatting puts 05:59 on the 2nd into the 1st.
     */
    fun at(time: Long): String = LedgerDatePolicy.at(time - OFFSET, TimeZone.getTimeZone(ZONE))

    fun bounds(date: String): Pair<Long, Long> {
        require(LedgerDatePolicy.valid(date))
        // Start is 06:00 on that date; the end is exactly 24 hours later.
        val start = requireNotNull(LedgerDatePolicy.editedTime(date, "06:00", 0L))
        return start to start + 86_400_000L
    }

    fun rangeLabel(date: String) = "$date 오전 6시 ~ ${LedgerDatePolicy.shift(date, 1)} 오전 6시 전"

    fun monthBounds(month: String): Pair<Long, Long> {
        val start = bounds("$month-01").first
        // Adding a calendar month, not fixed days, lands on the next month's first business-day
        // start.
        val end = Calendar.getInstance(TimeZone.getTimeZone(ZONE)).apply {
            timeInMillis = start
            add(Calendar.MONTH, 1)
        }.timeInMillis
        return start to end
    }

    fun utcBoundary(time: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return formatter.format(Date(time))
    }
}

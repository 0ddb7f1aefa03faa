/*
 * Holds a stored trip with its gross, fee and net revenue, and turns it into a CompletedCall
 * ledger record. ledger() parses completedAt as UTC and passes fields by position, so their order
 * must match the CompletedCall constructor.
 */
package com.synovia.callpointer.data.remote.company

import com.synovia.callpointer.domain.ledger.CompletedCall
import com.synovia.callpointer.domain.ledger.LedgerCallType

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class SavedLogiTrip(
    val id: Long,
    val sourceApp: String,
    val sourceCallId: String,
    val departureText: String,
    val destinationText: String,
    val displayedAmount: Long,
    val grossRevenue: Long,
    val feeAmount: Long,
    val netRevenue: Long,
    val completedAt: String,
    val companyId: Long?,
    val isTest: Boolean,
    val variant: String? = null
) {
    /**
     * Throws ParseException when completedAt does not fit the pattern, for example a value without
     * the .SSS milliseconds.
     */
    @Throws(ParseException::class)
    fun ledger(): CompletedCall {
        // completedAt is a strict UTC timestamp with milliseconds
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.isLenient = false
        val date: Date = format.parse(completedAt)!!
        // The id gets a trip: prefix for the entry key, and date.time gives epoch milliseconds.
        return CompletedCall(
            "trip:$id",
            date.time,
            sourceApp,
            LedgerCallType.DRIVER,
            departureText,
            destinationText,
            displayedAmount,
            grossRevenue,
            feeAmount,
            netRevenue,
            "미확인",
            ""
        )
    }
}

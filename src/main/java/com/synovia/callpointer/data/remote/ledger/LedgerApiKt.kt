/*
 * Converts ledger wire objects to domain models and domain drafts back to wire requests. Each
 * mapping from the wire rejects bad input by throwing LedgerDtoException. The causes are a missing
 * required field, an unknown enum name, an unparseable timestamp, or a failed valid() check on the
 * built model. The manual receipt path takes the raw entry JSON, decodes it with Gson, and maps it
 * through the same entry mapping. It then checks the entry's manual origin and reports which
 * fields were absent from the JSON.
 */
package com.synovia.callpointer.data.remote.ledger

import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerDetectedSnapshot
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualField
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualReceipt
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Counts are required and throw when null, while the amount fields pass through unchanged and may
 * be null.
 */
internal fun LedgerTotalsDto.toDomain(): LedgerDayTotals = LedgerDayTotals(
    confirmedCount ?: throw LedgerDtoException("missing confirmed count"),
    pendingCount ?: throw LedgerDtoException("missing pending count"),
    confirmedDisplayedAmount,
    confirmedGrossAmount,
    confirmedFeeAmount,
    confirmedNetAmount,
    displayedKnownCount ?: throw LedgerDtoException("missing displayed count"),
    grossKnownCount ?: throw LedgerDtoException("missing gross count"),
    feeKnownCount ?: throw LedgerDtoException("missing fee count"),
    netKnownCount ?: throw LedgerDtoException("missing net count")
)

internal fun LedgerEntryDto.toDomain(): LedgerEntry {
    // The match is on the exact, case-sensitive constant name, so null or "manual" for
    // LedgerEntrySource fails where "MANUAL" matches.
    fun <T : Enum<T>> enum(value: String?, values: Array<T>): T = values.firstOrNull { it.name == value } ?: throw LedgerDtoException("invalid enum")
    // Accepts UTC timestamps with or without milliseconds; the first pattern that parses wins.
    fun time(value: String?): Long {
        if (value == null) throw LedgerDtoException("invalid time")
        for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")) {
            // runCatching turns a parse failure into null so the next pattern is tried.
            // Non-lenient parsing rejects out-of-range fields instead of rolling them over. A new
            // formatter per attempt means no instance is shared between threads.
            runCatching {
                SimpleDateFormat(pattern, Locale.ROOT).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                    isLenient = false
                }.parse(value)?.time
            }.getOrNull()?.let { return it }
        }
        throw LedgerDtoException("invalid time")
    }
    // The arguments are positional, and id, variant, revision, completedAt and every enum are
    // mandatory. detectedAt is parsed only when present, and the original snapshot is mapped only
    // when present, with its own required variant and time.
    val entry = LedgerEntry(id ?: throw LedgerDtoException("missing id"), tripId, enum(sourceApp, LedgerSourceApp.entries.toTypedArray()), variant ?: throw LedgerDtoException("missing variant"), time(completedAt), detectedAt?.let(::time), enum(callType, LedgerEntryCallType.entries.toTypedArray()), displayedAmount, grossAmount, feeAmount, netAmount, departureSummary, destinationSummary, companyId, enum(status, LedgerEntryStatus.entries.toTypedArray()), enum(entrySource, LedgerEntrySource.entries.toTypedArray()), completionEvidence, traceRef, sessionRef, completionAttemptRef, revision ?: throw LedgerDtoException("missing revision"), potentialDuplicate, original?.let {
        LedgerDetectedSnapshot(enum(it.sourceApp, LedgerSourceApp.entries.toTypedArray()), it.variant ?: throw LedgerDtoException("missing original variant"), time(it.completedAt), enum(it.callType, LedgerEntryCallType.entries.toTypedArray()), it.displayedAmount, it.grossAmount, it.feeAmount, it.netAmount, it.departureSummary, it.destinationSummary, it.companyId)
    })
    // Field-level checks pass first, then the whole entry must satisfy its own valid() rule.
    if (!entry.valid()) throw LedgerDtoException("invalid entry")
    return entry
}

internal fun LedgerOverviewResponse.toDomain(): LedgerOverview {
    // The envelope is checked before the totals are mapped, so success=false fails here even when
    // all the parts are present.
    if (!success || today == null || month == null || todayTotals == null || monthTotals == null) throw LedgerDtoException("invalid overview envelope")
    val overview = LedgerOverview(today, month, todayTotals.toDomain(), monthTotals.toDomain())
    if (!overview.valid()) throw LedgerDtoException("invalid overview")
    return overview
}

/**
 * Enums are sent by name, and confirm stays null unless a caller supplies it.
 */
internal fun LedgerEditDraft.toRequest(id: Long, expectedRevision: Int, confirm: Boolean? = null): LedgerUpdateRequest = LedgerUpdateRequest(id, expectedRevision, sourceApp.name, variant, completedAt, callType.name, displayedAmount, grossAmount, feeAmount, netAmount, departureSummary, destinationSummary, confirm)

/**
 * Flattens the draft's nested values alongside its request id, confirm flag and payment context.
 */
internal fun ManualLedgerDraft.toRequest(): ManualLedgerRequest = ManualLedgerRequest(clientRequestId, values.sourceApp.name, values.variant, values.completedAt, values.callType.name, values.displayedAmount, values.grossAmount, values.feeAmount, values.netAmount, values.departureSummary, values.destinationSummary, confirm, paymentContext)

internal fun ManualLedgerResponse.toReceipt(): ManualReceipt {
    // This runs before the success check, so a response lacking both fails with "missing manual
    // entry".
    val json = entry ?: throw LedgerDtoException("missing manual entry")
    if (!success) throw LedgerDtoException("manual failed")
    // The entry is kept as raw JSON and decoded here so that key presence can be inspected
    // afterwards.
    val dto = Gson().fromJson(json, LedgerEntryDto::class.java)
    val entry = dto.toDomain()
    // An entry whose source is MANUAL but whose status is anything other than MANUAL_DRAFT or
    // MANUAL_CONFIRMED is rejected.
    if (entry.entrySource != LedgerEntrySource.MANUAL || entry.status !in setOf(LedgerEntryStatus.MANUAL_DRAFT, LedgerEntryStatus.MANUAL_CONFIRMED)) throw LedgerDtoException("wrong manual origin")
    // Fields whose wire key is absent from the raw entry JSON
    return ManualReceipt(entry, duplicate, ManualField.entries.filterNot { json.has(it.wire) }.toSet(), paymentContext)
}

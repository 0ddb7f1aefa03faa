/*
 * Validates AI ledger feedback responses and maps request failures to LedgerFeedbackError kinds. A
 * combined response is checked as a whole, then each period section is rewrapped as a
 * single-period response and passed through toFeedback, so daily, weekly and monthly feedback
 * share one set of field rules. Any violation throws LedgerFeedbackException with FORMAT, so a
 * caller gets either feedback for all three periods or an exception.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback
import com.synovia.callpointer.data.remote.ai.CombinedLedgerResponse
import com.synovia.callpointer.data.remote.ai.LedgerFeedbackDto
import com.synovia.callpointer.data.remote.ai.LedgerFeedbackResponseDto
import com.synovia.callpointer.data.remote.ai.PeriodFeedbackResponse
import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerFeedback
import com.synovia.callpointer.domain.ledger.LedgerFeedbackError
import com.synovia.callpointer.domain.ledger.LedgerFeedbackException
import com.synovia.callpointer.domain.ledger.LedgerPeriod
import com.synovia.callpointer.domain.ledger.PeriodFeedback
import com.google.gson.JsonParseException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

interface LedgerFeedbackRepository {
    suspend fun request(input: CombinedLedgerRequest): CombinedLedgerFeedback
}

/**
 * SocketTimeoutException is tested before IOException because it is a subclass; reversed, timeouts
 * would be reported as NETWORK. 504 also counts as TIMEOUT, and unlisted status codes such as 500
 * become SERVER.
 */
fun feedbackError(e: Exception): LedgerFeedbackError = when (e) {
    is SocketTimeoutException -> LedgerFeedbackError.TIMEOUT
    is HttpException -> when (e.code()) {
        400 -> LedgerFeedbackError.INVALID
        401, 403 -> LedgerFeedbackError.AUTH
        422 -> LedgerFeedbackError.FORMAT
        429 -> LedgerFeedbackError.RATE_LIMIT
        504 -> LedgerFeedbackError.TIMEOUT
        else -> LedgerFeedbackError.SERVER
    }
    is JsonParseException, is IllegalStateException -> LedgerFeedbackError.FORMAT
    is IOException -> LedgerFeedbackError.NETWORK
    else -> LedgerFeedbackError.SERVER
}

private fun CombinedLedgerResponse.requireCombinedTestFixture() {
    // All three must hold: success is true, dataMode is exactly TEST_FIXTURE and generatedAt is
    // not blank.
    if (!success || dataMode != "TEST_FIXTURE" || generatedAt.isNullOrBlank()) {
        throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    }
}

fun CombinedLedgerResponse.toCombinedFeedback(): CombinedLedgerFeedback {
    requireCombinedTestFixture()
    // The tone must equal an enum name exactly, so a lowercase value fails with FORMAT.
    val combinedTone = FeedbackTone.entries.firstOrNull { it.name == tone }
        ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    return CombinedLedgerFeedback(
        tone = combinedTone,
        daily = daily.toPeriodDomain(this, LedgerPeriod.DAILY),
        weekly = weekly.toPeriodDomain(this, LedgerPeriod.WEEKLY),
        monthly = monthly.toPeriodDomain(this, LedgerPeriod.MONTHLY)
    )
}

private fun PeriodFeedbackResponse?.toPeriodDomain(
    envelope: CombinedLedgerResponse,
    period: LedgerPeriod
): PeriodFeedback {
    if (this == null) throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    // A missing available flag is a format error rather than being read as false, and an
    // unavailable section must still give a non-blank reason.
    val isAvailable = available ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    if (!isAvailable) {
        return PeriodFeedback(false, unavailableReason = unavailableReason?.takeIf { it.isNotBlank() }
            ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT))
    }
    // Envelope values fill in the single-period DTO, so the tone checked above and the period's
    // enum name always pass the lookups in toFeedback.
    return PeriodFeedback(
        true,
        feedback = LedgerFeedbackResponseDto(
            success = true,
            feedback = LedgerFeedbackDto(summary, goalAssessment, strengths, cautions, nextActions),
            dataMode = envelope.dataMode,
            generatedAt = envelope.generatedAt,
            periodType = period.name,
            tone = envelope.tone
        ).toFeedback()
    )
}

private fun String?.requireValidText(): String =
    this?.trim()?.takeIf { it.isNotBlank() && it.length <= 2_000 }
        ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)

private fun List<String>?.requireValidList(): List<String> =
    this?.takeIf { it.size in 1..3 }?.map { it.requireValidText() }
        ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)

fun LedgerFeedbackResponseDto.toFeedback(): LedgerFeedback {
    if (!success || dataMode != "TEST_FIXTURE") throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    val payload = feedback ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    // A missing periodType or tone defaults to DAILY or REALISTIC, but a present value that names
    // no entry throws.
    val domainPeriod = LedgerPeriod.entries.firstOrNull { it.name == (periodType ?: "DAILY") }
        ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    val domainTone = FeedbackTone.entries.firstOrNull { it.name == (tone ?: "REALISTIC") }
        ?: throw LedgerFeedbackException(LedgerFeedbackError.FORMAT)
    return LedgerFeedback(
        summary = payload.summary.requireValidText(),
        goalAssessment = payload.goalAssessment.requireValidText(),
        strengths = payload.strengths.requireValidList(),
        cautions = payload.cautions.requireValidList(),
        nextActions = payload.nextActions.requireValidList(),
        generatedAt = generatedAt.requireValidText(),
        period = domainPeriod,
        tone = domainTone
    )
}

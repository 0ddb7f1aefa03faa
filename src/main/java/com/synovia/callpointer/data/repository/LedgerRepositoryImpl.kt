/*
 * Reads and changes ledger data through LedgerApi, turning response objects into domain values and
 * every failure into a LedgerRepositoryException. Each public call checks its input locally, reads
 * a non-blank bearer token, and calls the API inside request. It then checks the shape of the
 * response and calls ensureOwner last. A result fetched under one token is therefore not returned
 * if the stored token changed while the call was in flight.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.remote.ledger.LedgerApi
import com.synovia.callpointer.data.remote.ledger.LedgerDtoException
import com.synovia.callpointer.data.remote.ledger.VoidLedgerRequest
import com.synovia.callpointer.data.remote.ledger.toDomain
import com.synovia.callpointer.data.remote.ledger.toReceipt
import com.synovia.callpointer.data.remote.ledger.toRequest
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualReceipt
import com.synovia.callpointer.signal.AssignmentCandidateParser
import java.io.IOException
import java.util.concurrent.CancellationException
import retrofit2.HttpException

class LedgerRepositoryImpl(
    private val api: LedgerApi,
    private val readToken: suspend () -> String?,
) : LedgerRepository {

    /**
     * Wraps TokenStorage in a lambda, so the token is read again on every call and not cached.
     */
    constructor(api: LedgerApi, tokens: TokenStorage) : this(
        api = api,
        readToken = { tokens.readToken() },
    )

    override suspend fun day(date: String): LedgerDay = request {
        // invalid() throws inside request, and request rethrows LedgerRepositoryException
        // unchanged, so the caller gets INVALID.
        if (!LedgerDatePolicy.valid(date)) invalid()
        val token = token()
        api.day("Bearer $token", date).validatedDay(date).also { ensureOwner(token) }
    }

    override suspend fun overview(): LedgerOverview = request {
        val token = token()
        val response = api.overview("Bearer $token")
        // Only this exact day policy and time zone pair is accepted; any other pair fails before
        // mapping.
        if (response.dayPolicy != "KST_0600_V1" || response.timeZone != "Asia/Seoul") {
            throw LedgerDtoException("BUSINESS_DAY_UNSUPPORTED")
        }
        val overview = response.toDomain()
        val today = LedgerBusinessDay.bounds(overview.today)
        val month = LedgerBusinessDay.monthBounds(overview.month)
        // The server's four UTC range strings must equal the boundaries computed locally from the
        // mapped today and month; any mismatch is reported as FORMAT.
        if (response.rangeStartUtc != LedgerBusinessDay.utcBoundary(today.first) ||
            response.rangeEndUtc != LedgerBusinessDay.utcBoundary(today.second) ||
            response.monthStartUtc != LedgerBusinessDay.utcBoundary(month.first) ||
            response.monthEndUtc != LedgerBusinessDay.utcBoundary(month.second)
        ) {
            format()
        }
        overview.also { ensureOwner(token) }
    }

    override suspend fun update(
        entry: LedgerEntry,
        values: LedgerEditDraft,
        confirm: Boolean?,
    ): LedgerEntry {
        // Voided entries and invalid drafts are rejected here, before any token read or network
        // call.
        if (!entry.valid() || entry.status == LedgerEntryStatus.VOIDED || !values.valid()) invalid()
        return request {
            val token = token()
            val response = api.update(
                authorization = "Bearer $token",
                request = values.toRequest(entry.id, entry.revision, confirm),
            )
            if (!response.success || response.entry == null) {
                format()
            }
            // response.entry is smart-cast to non-null here, because format() returns Nothing.
            val updated = response.entry.toDomain()
            // The returned entry must pass hasSameOriginAs against the entry that was sent,
            // otherwise FORMAT.
            if (!updated.hasSameOriginAs(entry)) format()
            updated.also { ensureOwner(token) }
        }
    }

    override suspend fun manual(draft: ManualLedgerDraft): ManualReceipt =
        manualBound(draft, ownerBinding = null)

    override suspend fun manualCandidate(
        draft: ManualLedgerDraft,
        ownerBinding: String,
    ): ManualReceipt = manualBound(draft, ownerBinding)

    private suspend fun manualBound(
        draft: ManualLedgerDraft,
        ownerBinding: String?,
    ): ManualReceipt {
        if (!draft.valid()) invalid()
        return request {
            val token = token()
            // For candidates, the hash of the current token must equal ownerBinding, otherwise
            // AUTH is thrown before the API is called; manual passes null to skip this check.
            if (ownerBinding != null && AssignmentCandidateParser.hash(token) != ownerBinding) {
                throw LedgerRepositoryException(LedgerRepositoryError.AUTH)
            }
            api.manual("Bearer $token", draft.toRequest())
                .toReceipt()
                .also { ensureOwner(token) }
        }
    }

    override suspend fun void(entry: LedgerEntry): LedgerEntry {
        if (!entry.valid() || entry.status == LedgerEntryStatus.VOIDED) invalid()
        return request {
            val token = token()
            val response = api.void(
                authorization = "Bearer $token",
                request = VoidLedgerRequest(id = entry.id, expectedRevision = entry.revision),
            )
            if (!response.success || response.entry == null) {
                format()
            }
            val updated = response.entry.toDomain()
            // A void only counts as done if the returned entry matches the original and is now
            // VOIDED.
            if (!updated.hasSameOriginAs(entry) || updated.status != LedgerEntryStatus.VOIDED) {
                format()
            }
            updated.also { ensureOwner(token) }
        }
    }

    /**
     * A null or blank stored token becomes AUTH, so callers never send an empty bearer header.
     */
    private suspend fun token(): String =
        readToken()?.takeIf(String::isNotBlank)
            ?: throw LedgerRepositoryException(LedgerRepositoryError.AUTH)

    // Fails when the stored token changed while the request was in flight.
    private suspend fun ensureOwner(expected: String) {
        // expected is never blank, so a token that was cleared in the meantime also fails this
        // check.
        if (readToken() != expected) {
            throw LedgerRepositoryException(LedgerRepositoryError.AUTH)
        }
    }

    private fun invalid(): Nothing =
        throw LedgerRepositoryException(LedgerRepositoryError.INVALID)

    private fun format(): Nothing =
        throw LedgerRepositoryException(LedgerRepositoryError.FORMAT)

    /**
     * Catch order matters: cancellation and this repository's own exceptions are rethrown as they
     * are, before the final Exception branch could rewrap them as SERVER.
     */
    private suspend fun <T> request(block: suspend () -> T): T = try {
        block()
    } catch (error: CancellationException) {
        throw error
    } catch (error: LedgerRepositoryException) {
        throw error
    } catch (error: HttpException) {
        throw LedgerRepositoryException(
            when (error.code()) {
                // For example, a 422 becomes INVALID, a 401 becomes AUTH, and a 500 falls to
                // SERVER.
                400, 422 -> LedgerRepositoryError.INVALID
                401, 403 -> LedgerRepositoryError.AUTH
                409 -> LedgerRepositoryError.CONFLICT
                else -> LedgerRepositoryError.SERVER
            },
            error,
        )
    } catch (error: IOException) {
        throw LedgerRepositoryException(LedgerRepositoryError.NETWORK, error)
    } catch (error: IllegalArgumentException) {
        // Argument failures raised while mapping responses are reported as FORMAT, not SERVER.
        throw LedgerRepositoryException(LedgerRepositoryError.FORMAT, error)
    } catch (error: Exception) {
        throw LedgerRepositoryException(LedgerRepositoryError.SERVER, error)
    }
}

/*
 * Saves a manual draft through the ledger repository, first submitting it to the candidate
 * repository when a candidate is given, then checks the returned entry and compares it with the
 * submitted draft. The epoch and open-editor checks drop results that arrive after the editor
 * closed or a newer save began. A matching result closes the editor and advances the epoch. A
 * differing or unverifiable result keeps the editor open with a review. Any failure except
 * cancellation keeps the input, and the saving flag is cleared in every case.
 */
package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.data.repository.LedgerRepositoryError
import com.synovia.callpointer.data.repository.LedgerRepositoryException
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualMatch
import com.synovia.callpointer.domain.ledger.ManualSavePolicy
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import com.synovia.callpointer.signal.CandidateDiagnosticTrail
import com.synovia.callpointer.signal.FieldTrace

import java.util.concurrent.CancellationException

/** Saves a manual ledger entry, optionally through an assignment candidate, and reports the outcome. */
suspend fun LedgerViewModel.saveManualEntry(
    candidate: AssignmentCandidate?,
    submitted: ManualLedgerDraft,
    repository: LedgerRepository,
    epoch: Long,
    draft: ManualLedgerDraft,
) {
    try {
        if (candidate != null) {
            // A mismatched request id throws IllegalStateException, which the catch below reports
            // as an unconfirmed save.
            check(submitted.clientRequestId == candidate.requestId)
            requireNotNull(candidateRepository).submit(candidate.id, submitted)
        }
        if (candidate != null && !localTrial) CandidateDiagnosticTrail.record(candidate, "SAVE_INVOKED")
        val receipt = if (candidate == null) repository.manual(submitted) else repository.manualCandidate(submitted, candidate.owner)
        if (candidate != null && !localTrial) CandidateDiagnosticTrail.record(candidate, "REPOSITORY_RETURN")
        // A stale result returns without touching state, and the finally block still clears the
        // saving flag.
        if (epoch != manualEpoch || !manualEditorOpen.value) return
        val entry = receipt.entry
        // This is true only when a known entry with the same id now has a different trip id. An id
        // not yet listed gives false.
        val duplicateTripChanged = entries.value.firstOrNull { it.id == entry.id }?.let { it.tripId != entry.tripId } ?: false
        if (!entry.valid() || entry.entrySource != LedgerEntrySource.MANUAL ||
            entry.status !in setOf(LedgerEntryStatus.MANUAL_DRAFT, LedgerEntryStatus.MANUAL_CONFIRMED) || duplicateTripChanged) {
            // This exception is caught below, so a malformed receipt is reported like any other
            // failure.
            throw LedgerRepositoryException(LedgerRepositoryError.FORMAT)
        }
        // Report the result to the candidate repository before applying it locally.
        if (candidate != null) {
            requireNotNull(candidateRepository).result(candidate.id, submitted, receipt)
            refreshCandidates()
        }
        val comparison = ManualSavePolicy.compare(submitted, receipt)
        // A DIFFERENT result still applies the returned entry, so the list shows what was actually
        // stored. Only UNVERIFIABLE skips it.
        if (comparison.result != ManualMatch.UNVERIFIABLE) applyMutation(entry)
        if (comparison.result != ManualMatch.MATCH) {
            manualReview.value = ManualSaveReview(submitted, receipt, comparison)
            message.value = when (comparison.result) {
                ManualMatch.DIFFERENT -> "반환된 저장 내역이 이번 입력과 다릅니다. 저장된 내역을 확인한 뒤 수정해주세요."
                else -> "일부 입력의 저장 여부를 확인할 수 없습니다. 입력을 유지합니다."
            }
            return
        }
        // Advancing the epoch makes any save still in flight for this editor session stale.
        manualEpoch++; manualEditorOpen.value = false
        message.value = if (entry.potentialDuplicate != null) "직접 입력을 저장했습니다. 비슷한 자동감지 콜이 있어 확인이 필요합니다." else "직접 입력을 저장했습니다."
        // runCatching stops a tracing error from reaching the catch and turning a completed save
        // into a failure message.
        runCatching { if (!localTrial) FieldTrace.ledgerResult(entry.sourceApp.name, entry.variant, entry.traceRef, entry.sessionRef, entry.completionAttemptRef, "SUCCEEDED") }
    } catch (exception: CancellationException) { throw exception } catch (exception: Exception) {
        // Only the epoch is checked here, so a failure is still reported after the editor closes,
        // unless a newer session has started.
        if (epoch != manualEpoch) return
        message.value = "${ledgerError(exception, "직접 입력 결과를 확인하지 못했습니다.")} 저장 여부는 확인되지 않았으며 입력은 유지됩니다."
        // No receipt exists on failure, so the trace takes its app and variant from the caller's
        // draft.
        runCatching { if (!localTrial) FieldTrace.ledgerResult(draft.values.sourceApp.name, draft.values.variant, null, null, null, "FAILED", "UNKNOWN_ERROR") }
    } finally { saving.value = false }
}

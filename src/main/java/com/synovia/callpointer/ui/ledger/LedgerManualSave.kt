/*
 * Checks a manual save against what the repository actually stored, then opens the stored entry
 * for correction. It reloads the entry's business day and quietly stops if manualEpoch or
 * manualReview changed during the reload. It then rejects the reloaded entry unless it still
 * passes the trip, source, status and revision checks against the receipt and the list copy. On
 * success, the entry is merged into the list and loaded into the editor. Other failures become a
 * message, and saving is cleared on every exit.
 */
package com.synovia.callpointer.ui.ledger

import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.data.repository.LedgerRepositoryError
import com.synovia.callpointer.data.repository.LedgerRepositoryException
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.ManualSavePolicy
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import java.util.concurrent.CancellationException

internal suspend fun LedgerViewModel.saveManualEntry(
    intendedReview: ManualSaveReview,
    ledgerRepository: LedgerRepository,
    intendedEpoch: Long,
) {
    try {
        val saved = intendedReview.receipt.entry
        // This call suspends, so the epoch and review checks below run only after it returns.
        val freshDay = ledgerRepository.day(LedgerBusinessDay.at(saved.completedAt))
        // A newer manual save or a different review supersedes this one.
        if (intendedEpoch != manualEpoch || manualReview.value !== intendedReview) return
        val entry = freshDay.entries.firstOrNull { it.id == saved.id } ?: throw LedgerRepositoryException(LedgerRepositoryError.FORMAT)
        // current is null when the list does not hold the entry, and then the list-based checks
        // are skipped.
        val current = entries.value.firstOrNull { it.id == entry.id }
        // For example, receipt revision 3 with reloaded revision 2 fails, and so does reloaded
        // revision 4 when the list already holds revision 5.
        if (
            entry.tripId != saved.tripId ||
            entry.entrySource != LedgerEntrySource.MANUAL ||
            entry.status == LedgerEntryStatus.VOIDED ||
            entry.revision < intendedReview.receipt.entry.revision ||
            current != null && (current.tripId != entry.tripId || entry.revision < current.revision)
        ) {
            throw LedgerRepositoryException(LedgerRepositoryError.FORMAT)
        }
        applyMutation(entry)
        editorEntry.value = entry
        // The draft is built from the stored entry's editable values combined with the review by
        // ManualSavePolicy.correction.
        editorDraft.value = ManualSavePolicy.correction(entry.editable(), intendedReview)
        editingEntryId.value = entry.id
        correctionId = entry.id
        manualEditorOpen.value = false
        val missing = intendedReview.comparison.missing
        message.value = "차이가 확인된 항목만 이번 입력으로 채웠습니다. 나머지는 최신 저장값입니다. 확인 후 저장해주세요." + if (missing.isNotEmpty()) " 미확인 항목은 자동 채우지 않았습니다. 취소하면 보존된 입력을 다시 확인할 수 있습니다." else ""
    } catch (throwable: CancellationException) {
        // Rethrown so that cancellation is not shown as an error; the finally block still clears
        // saving.
        throw throwable
    } catch (throwable: Exception) {
        message.value = ledgerError(throwable, "저장된 내역을 확인하지 못했습니다. 입력을 유지합니다.")
    } finally {
        saving.value = false
    }
}

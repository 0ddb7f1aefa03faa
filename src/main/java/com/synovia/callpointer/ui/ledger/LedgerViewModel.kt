/*
 * Holds the state of a daily ledger screen as StateFlows the UI observes: ledger entries and
 * totals for a selected business day, assignment candidates from capture, manual-entry and edit
 * dialogs, and AI feedback. Reads start in refreshLedger, which cancels earlier jobs and then
 * reloads candidates and the selected day in one job and the target overview in a parallel job.
 * Writes go through mutate, addManual and editManualSaved. These share the saving flag as a
 * one-at-a-time lock, cancel the refresh job, and merge the returned entry through applyMutation.
 * Feedback results are cached per tone, so switching tone brings back the last answer for that
 * tone.
 */
package com.synovia.callpointer.ui.ledger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synovia.callpointer.core.preferences.LedgerPreferences
import com.synovia.callpointer.data.remote.ai.combinedFeedbackDto
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.LedgerDay
import com.synovia.callpointer.data.repository.LedgerFeedbackRepository
import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.data.repository.LedgerRepositoryError
import com.synovia.callpointer.data.repository.LedgerRepositoryException
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateState
import com.synovia.callpointer.domain.ledger.CompletedCall
import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerCallType
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryCalculationPolicy
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerFeedbackError
import com.synovia.callpointer.domain.ledger.LedgerFeedbackState
import com.synovia.callpointer.domain.ledger.LedgerFixtures
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import com.synovia.callpointer.signal.CandidateDiagnosticTrail
import com.synovia.callpointer.signal.FieldTrace
import com.synovia.callpointer.signal.LogiCandidateLink

import java.lang.ref.WeakReference
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * When ledgerRepository is null, loads only set a status message and writes stop with a message.
 * The default captureEnabled and setCaptureEnabled lambdas report capture as off and store
 * nothing. localTrial skips registration in liveInstances and every CandidateDiagnosticTrail and
 * FieldTrace call.
 */
class LedgerViewModel(
    private val preferences: LedgerPreferences, internal val feedbackRepository: LedgerFeedbackRepository,
    private val ledgerRepository: LedgerRepository? = null,
    internal val candidateRepository: AssignmentCandidateRepository? = null,
    private val captureEnabled: suspend () -> Boolean = { false },
    private val setCaptureEnabled: suspend (Boolean) -> Unit = {},
    internal val localTrial: Boolean = false
) : ViewModel() {
    companion object {
        // Weakly tracks every non-trial instance so a live test can wait until no save is running.
        private val liveInstances = CopyOnWriteArrayList<WeakReference<LedgerViewModel>>()
        /**
         * A reference cleared by garbage collection yields null, so a collected instance counts as
         * idle. The result is true as soon as any registered instance has saving set.
         */
        fun busyForLiveTest(): Boolean = liveInstances.any { it.get()?.saving?.value == true }
    }
    
    val assignmentCandidates = MutableStateFlow<List<AssignmentCandidate>>(emptyList())
    val assignmentCaptureEnabled = MutableStateFlow(false)
    val selectedCandidate = MutableStateFlow<AssignmentCandidate?>(null)
    val candidateDraft = MutableStateFlow<ManualLedgerDraft?>(null)
    val entries = MutableStateFlow<List<LedgerEntry>>(emptyList())
    // selectDate compares these date strings against today with `>`, so their format must sort in
    // date order as plain text.
    private val mutableSelectedDate = MutableStateFlow(LedgerBusinessDay.today())
    val selectedDate: StateFlow<String> = mutableSelectedDate.asStateFlow()
    val totals = MutableStateFlow(LedgerDayTotals.EMPTY)
    val overview = MutableStateFlow<LedgerOverview?>(null)
    val overviewStatus = MutableStateFlow("\ubaa9\ud45c \uc9c4\ud589\ub960 \ubd88\ub7ec\uc624\ub294 \uc911")
    val status = MutableStateFlow("\uac00\uacc4\ubd80 \ubd88\ub7ec\uc624\ub294 \uc911")
    val realCalls = MutableStateFlow<List<CompletedCall>>(emptyList())
    // Same MutableStateFlow instance as status, not a copy, so a write through either name is seen
    // through both.
    val realStatus = status
    val editingEntryId = MutableStateFlow<Long?>(null)
    val manualEditorOpen = MutableStateFlow(false)
    // Bumped whenever the manual form is opened, closed or its review is resolved. addManual and
    // editManualSaved pass the value they read as owner, which ties a save to the form instance
    // that started it.
    internal var manualEpoch = 0L
    // mutate compares this with the edited entry id: on a match, a successful edit also clears the
    // manual review and links the selected candidate. closeEditor uses it to reopen the manual
    // form.
    internal var correctionId: Long? = null
    val manualReview = MutableStateFlow<ManualSaveReview?>(null)
    val editorEntry = MutableStateFlow<LedgerEntry?>(null)
    val editorDraft = MutableStateFlow<LedgerEditDraft?>(null)
    // Business day seen at the last refresh; the selected date follows it only while it still points at that day.
    private var lastBusinessToday = LedgerBusinessDay.today()
    private var overviewJob: Job? = null
    private var refreshJob: Job? = null
    // Seeded from LedgerFixtures at construction time. analyze reads this list, and
    // edit(CompletedCall) replaces items in it by id.
    val calls = MutableStateFlow(LedgerFixtures.create(System.currentTimeMillis()))
    val targets = MutableStateFlow(LedgerTargets())
    val loaded = MutableStateFlow(false)
    val message = MutableStateFlow<String?>(null)
    val saving = MutableStateFlow(false)
    val feedback = MutableStateFlow(LedgerFeedbackState())
    // Last feedback outcome per tone, success or error. restoreFeedback reads it when the tone
    // changes, and analyze writes it.
    internal val results = mutableMapOf<FeedbackTone, LedgerFeedbackState>()
    val tone = MutableStateFlow(FeedbackTone.REALISTIC)
    val toneLoaded = MutableStateFlow(false)

    init {
        if (!localTrial) liveInstances.add(WeakReference(this))
        // distinctUntilChanged stops a repeated tone from restoring feedback again. Each new tone
        // swaps in the cached feedback before toneLoaded turns true, and analyze and selectTone
        // both wait for toneLoaded.
        viewModelScope.launch { preferences.tone.distinctUntilChanged().collect { tone.value = it; restoreFeedback(); toneLoaded.value = true } }
        // loaded becomes true only after the first successful emission. If reading fails, loaded
        // stays false and analyze and saveTargets remain disabled. CancellationException is
        // rethrown so that cancelling the scope is not reported as a read failure.
        viewModelScope.launch { try { preferences.targets.collect { targets.value = it; loaded.value = true } } catch (e: CancellationException) { throw e } catch (_: Exception) { message.value = "\ubaa9\ud45c \uc124\uc815\uc744 \uc77d\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \ud654\uba74\uc744 \ub2e4\uc2dc \uc5f4\uc5b4\uc8fc\uc138\uc694." } }
    }

    // The flow is set from a read-back of the stored setting after the write, not from the
    // requested value. On failure the previous value stays and only a message is set.
    fun changeAssignmentCapture(value: Boolean) { viewModelScope.launch { try { setCaptureEnabled(value); assignmentCaptureEnabled.value = captureEnabled(); return@launch } catch (_: Exception) { message.value = "\uc218\uc9d1 \uc124\uc815 \uc800\uc7a5 \uc2e4\ud328 \u00b7 \ub85c\uadf8\uc778 \ud655\uc778 \ud544\uc694" } } }

    // A null repository yields an empty list. Any failure clears the candidates and shows capture
    // as off rather than keeping stale values. Cancellation is rethrown so a cancelled refresh
    // does not clear state.
    internal suspend fun refreshCandidates() { try { assignmentCandidates.value = candidateRepository?.list().orEmpty(); assignmentCaptureEnabled.value = captureEnabled() } catch (error: CancellationException) { throw error } catch (_: Exception) { assignmentCandidates.value = emptyList(); assignmentCaptureEnabled.value = false } }

    fun openCandidate(id: String) {
        // Does nothing while a save runs, the manual form is open, or a manual review is pending.
        if (saving.value || manualEditorOpen.value || manualReview.value != null) return
        val candidate = assignmentCandidates.value.firstOrNull { it.id == id } ?: return
        if (candidate.state == CandidateState.EXCLUDED) return
        // A LOGI_LIFECYCLE candidate with neither a ledger link nor submitted values only gets a
        // message. It is never turned into a new manual entry.
        if (candidate.rule == "LOGI_LIFECYCLE" && candidate.ledgerId == null && candidate.submitted == null) { message.value = "\ub85c\uc9c0 \uc644\ub8cc \uc7a5\ubd80 \uc5f0\uacb0 \ub300\uae30 \u00b7 \uc2e0\uaddc \uc9c1\uc811\uc785\ub825\uc73c\ub85c \uc804\ud658\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4"; return }
        // A linked candidate, or one with a ledgerId and no pending review, opens the existing
        // ledger row in the editor instead of a new draft.
        if (candidate.state == CandidateState.LINKED || (candidate.ledgerId != null && candidate.review == null)) {
            // saving is set before the launch so other actions are blocked at once. Cancelling the
            // refresh stops an older day load from overwriting the applyDay below.
            saving.value = true; refreshJob?.cancel()
            viewModelScope.launch {
                try {
                    // Re-reads the candidate list and needs exactly one match on both id and
                    // owner. singleOrNull gives null for zero or for duplicate matches.
                    val current = candidateRepository?.list()?.singleOrNull { it.id == candidate.id && it.owner == candidate.owner } ?: run { message.value = "\uae30\uc874 \uc7a5\ubd80 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694 \u00b7 \uc2e0\uaddc \uc800\uc7a5\uc73c\ub85c \uc804\ud658\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4"; return@launch }
                    val ledgerId = current.ledgerId; val tripId = current.tripId
                    if (ledgerId == null || tripId == null) { message.value = "\uae30\uc874 \uc7a5\ubd80 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694 \u00b7 \uc2e0\uaddc \uc800\uc7a5\uc73c\ub85c \uc804\ud658\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4"; return@launch }
                    // The day comes from linkedCompletedAt, then the submitted completedAt, then
                    // lastSeen. For example, with no linkedCompletedAt but a submitted completion
                    // time, the submitted time decides the day.
                    val businessDay = LedgerBusinessDay.at(current.linkedCompletedAt ?: current.submitted?.values?.completedAt ?: current.lastSeen)
                    val day = ledgerRepository?.day(businessDay) ?: run { message.value = "\uae30\uc874 \uc7a5\ubd80 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694 \u00b7 \uc2e0\uaddc \uc800\uc7a5\uc73c\ub85c \uc804\ud658\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4"; return@launch }
                    // The row must match id, trip and source app and must not be voided. Its
                    // variant must be equal, except that LOGI candidates accept any variant
                    // LogiCandidateLink deems compatible. Zero or several matches throw, which
                    // lands in the catch below.
                    val target = day.entries.filter { it.id == ledgerId && it.tripId == tripId && it.sourceApp == current.sourceApp && (it.variant == current.variant || current.sourceApp == LedgerSourceApp.LOGI && LogiCandidateLink.compatibleVariant(current.variant, it.variant)) && it.status != LedgerEntryStatus.VOIDED }.singleOrNull() ?: throw IllegalStateException("\uae30\uc874 \uc7a5\ubd80 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694")
                    // The refreshed candidate list must still link this candidate to the same ledger row.
                    check(candidateRepository?.list().orEmpty().any { it.id == current.id && it.owner == current.owner && it.ledgerId == target.id && it.tripId == target.tripId })
                    val existing = entries.value.firstOrNull { it.id == target.id }
                    // If the row is already on screen, the fetched revision must not be older, so
                    // an older copy of the row is never applied. A failed check throws into the
                    // catch.
                    check(existing == null || (existing.tripId == target.tripId && target.revision >= existing.revision))
                    // Sets the date directly rather than through selectDate, so its guards and its
                    // refreshLedger are skipped and the day already fetched is applied.
                    mutableSelectedDate.value = businessDay; applyDay(day); selectedCandidate.value = null; candidateDraft.value = null; editorEntry.value = target; editorDraft.value = null; editingEntryId.value = target.id; message.value = "\uc800\uc7a5\ub41c \ub0b4\uc5ed \ud655\uc778 \u00b7 \uc218\uc815 \ud6c4 \uc800\uc7a5\ud558\uba74 \uac19\uc740 \uae30\ub85d\uc744 \uac31\uc2e0\ud569\ub2c8\ub2e4"
                } catch (error: CancellationException) { throw error } catch (_: Exception) { message.value = "\uae30\uc874 \uc7a5\ubd80 \uc5f0\uacb0 \ud655\uc778 \ud544\uc694 \u00b7 \uc2e0\uaddc \uc800\uc7a5\uc73c\ub85c \uc804\ud658\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4" } finally { saving.value = false }
            }
            return
        }
        // New-draft path: the draft is stamped with the current time, and a pending review stored
        // on the candidate is carried into manualReview so the form reopens in review.
        selectedCandidate.value = candidate; candidateDraft.value = candidate.draft(System.currentTimeMillis()); if (!localTrial) CandidateDiagnosticTrail.record(candidate, "FORM_OPEN"); manualReview.value = candidate.review; manualEpoch += 1; manualEditorOpen.value = true
    }

    // refreshCandidates must run before openCandidate because openCandidate looks the id up in
    // assignmentCandidates. A candidate that comes back LINKED only moves to its day, and
    // selectDate may still ignore that day under its own guards.
    fun reuseCandidate(id: String, target: String) { if (saving.value) return; viewModelScope.launch { try { val selected = candidateRepository?.reuse(id, target) ?: return@launch; refreshCandidates(); if (selected.state == CandidateState.LINKED) { val linkedAt = selected.linkedCompletedAt ?: selected.submitted?.values?.completedAt ?: selected.lastSeen; selectDate(LedgerBusinessDay.at(linkedAt)); message.value = "\uc774\ubbf8 \uc800\uc7a5\ub41c \ub3d9\uc77c \uc6b4\ud589 \u00b7 \ucd94\uac00 \uc800\uc7a5\ud558\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4"; return@launch }; openCandidate(selected.id) } catch (_: Exception) { message.value = "\uae30\uc874 \ud6c4\ubcf4 \uc5f0\uacb0\uc744 \ud655\uc778\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4" } } }

    // Removes the candidate through the repository, then reloads the list. Any failure, including
    // a missing repository call result, only sets a message.
    fun excludeCandidate(id: String) { if (saving.value) return; viewModelScope.launch { try { candidateRepository?.exclude(id); refreshCandidates() } catch (_: Exception) { message.value = "\uc800\uc7a5 \uacb0\uacfc \ud655\uc778 \uc911\uc778 \ud6c4\ubcf4\ub294 \uc81c\uc678\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4." } } }

        fun refreshLedger() {
            // refreshBusinessDate runs first so a day rollover is applied before the requested
            // date is read. Both jobs are cancelled so only the newest results land.
            if (saving.value) return
            refreshBusinessDate()
            refreshJob?.cancel()
            overviewJob?.cancel()
            val requested = selectedDate.value
            // requested is captured before the launch. loadLedger drops its result if the selected
            // date has changed by the time the fetch returns.
            refreshJob = viewModelScope.launch { refreshCandidates(); loadLedger(requested) }
            overviewJob = viewModelScope.launch { loadOverview() }
        }

        // Loads on the caller's coroutine without touching refreshJob or reloading candidates.
        suspend fun refreshTrips() { loadLedger(selectedDate.value) }

        fun selectDate(date: String) {
            // Rejects a date while saving, while a review is pending, when the date is invalid,
            // when it is after today, or when it is already selected.
            if (saving.value || manualReview.value != null || !LedgerDatePolicy.valid(date) || date > LedgerBusinessDay.today() || date == selectedDate.value) return
            // manualReview is null here, so closeEditor never reopens the manual form and
            // closeManualEditor is not blocked.
            closeEditors(); mutableSelectedDate.value = date; refreshLedger()
        }
        // A null result from LedgerDatePolicy.shift makes the call a no-op. Moving past today is
        // rejected by selectDate.
        fun previousDate() = LedgerDatePolicy.shift(selectedDate.value, -1)?.let(::selectDate)
        fun nextDate() = LedgerDatePolicy.shift(selectedDate.value, 1)?.let(::selectDate)

        // For example, if lastBusinessToday and the selected date are both day A and now falls on
        // day B, the selected date moves to B. A user-picked earlier day stays put. While any
        // save, editor or review is active, nothing changes, so the rollover is only noticed on a
        // later call.
        fun refreshBusinessDate(now: Long = System.currentTimeMillis()) {
            val current = LedgerBusinessDay.today(now)
            if (!saving.value && !manualEditorOpen.value && editorEntry.value == null && manualReview.value == null) {
                if (mutableSelectedDate.value == lastBusinessToday) mutableSelectedDate.value = current
                lastBusinessToday = current
            }
        }

        private suspend fun loadLedger(date: String) {
            val repository = ledgerRepository ?: run { status.value = "\uac00\uacc4\ubd80 \uc11c\ubc84 \uc5f0\uacb0\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694"; return }
            status.value = "\uac00\uacc4\ubd80 \ubd88\ub7ec\uc624\ub294 \uc911"
            // A result for a date that is no longer selected is discarded. A FORMAT error also
            // clears entries and totals so unverifiable sums are not shown. Other errors keep the
            // previous data and only change the status.
            try { val snapshot = repository.day(date); if (selectedDate.value != date) return; applyDay(snapshot); status.value = if (snapshot.entries.isEmpty()) "\uac00\uacc4\ubd80 \uae30\ub85d \uc5c6\uc74c" else "\uac00\uacc4\ubd80 ${snapshot.entries.size}\uac74" } catch (error: CancellationException) { throw error } catch (error: Exception) { if (selectedDate.value != date) return; if (error is LedgerRepositoryException && error.reason == LedgerRepositoryError.FORMAT) { entries.value = emptyList(); totals.value = LedgerDayTotals.EMPTY }; status.value = ledgerError(error, "\uac00\uacc4\ubd80 \uc870\ud68c \uc2e4\ud328 \u00b7 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694") }
        }

    private suspend fun loadOverview() {
        val repository = ledgerRepository ?: run { overviewStatus.value = "\ubaa9\ud45c \uc9c4\ud589\ub960 \uc11c\ubc84 \uc5f0\uacb0\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694"; return }
        overviewStatus.value = "\ubaa9\ud45c \uc9c4\ud589\ub960 \ubd88\ub7ec\uc624\ub294 \uc911"
        // As in loadLedger, only a FORMAT error clears the overview. Other failures keep the last
        // overview and change only its status line.
        try { overview.value = repository.overview(); overviewStatus.value = "\ud655\uc815 \uc6d0\uc7a5 \uae30\uc900" } catch (error: CancellationException) { throw error } catch (error: Exception) { if (error is LedgerRepositoryException && error.reason == LedgerRepositoryError.FORMAT) overview.value = null; overviewStatus.value = ledgerError(error, "\ubaa9\ud45c \uc9c4\ud589\ub960 \uc870\ud68c \uc2e4\ud328") }
    }

    // Only an entry currently listed and not voided can be opened. Any other id is ignored without
    // a message.
    fun openEditor(id: Long) { if (saving.value) return; entries.value.firstOrNull { it.id == id && it.status != LedgerEntryStatus.VOIDED }?.let { editorEntry.value = it; editingEntryId.value = id } }
    // If this editor was opened as a correction during a manual review, closing it returns the
    // user to the manual form. clearEditor also resets correctionId.
    fun closeEditor() { if (!saving.value) { val returnToManual = correctionId != null && manualReview.value != null; clearEditor(); if (returnToManual) manualEditorOpen.value = true } }
    private fun clearEditor() { editingEntryId.value = null; editorEntry.value = null; editorDraft.value = null; correctionId = null }
    // Clearing the candidate makes the form open as a plain manual entry with no candidate link.
    fun openManualEditor() { if (!saving.value && !manualEditorOpen.value) { selectedCandidate.value = null; candidateDraft.value = null; manualEpoch += 1; manualEditorOpen.value = true } }
    fun closeManualEditor() {
        if (!saving.value) {
            // A pending review blocks closing, so the user must resolve it through keepManualSaved
            // or editManualSaved.
            if (manualReview.value != null) { message.value = "\ubcc0\uacbd \uc785\ub825\uc744 \ubc84\ub9ac\ub824\uba74 \uc800\uc7a5\ub41c \uac12 \uc720\uc9c0\ub97c \uc120\ud0dd\ud574\uc8fc\uc138\uc694."; return }
            manualEpoch += 1; manualEditorOpen.value = false; selectedCandidate.value = null; candidateDraft.value = null
        }
    }

    fun keepManualSaved() {
        if (saving.value || manualReview.value == null) return
        val linked = selectedCandidate.value
        if (linked != null) {
            // With a linked candidate, the review is cleared only after the repository marks the
            // candidate linked. On failure the review stays open. This path does not set saving.
            viewModelScope.launch { try { candidateRepository?.linked(linked.id); refreshCandidates(); selectedCandidate.value = null; candidateDraft.value = null; manualReview.value = null; manualEpoch += 1; manualEditorOpen.value = false } catch (_: Exception) { message.value = "\ud6c4\ubcf4 \uc5f0\uacb0 \uc800\uc7a5 \uc2e4\ud328 \u00b7 \ub2e4\uc2dc \ud655\uc778\ud574\uc8fc\uc138\uc694" } }
            return
        }
        manualReview.value = null
        manualEpoch += 1
        manualEditorOpen.value = false
        clearEditor()
        message.value = "\ubcc0\uacbd \uc785\ub825\uc744 \ubc84\ub9ac\uace0 \uc800\uc7a5\ub41c \ub0b4\uc5ed\uc744 \uc720\uc9c0\ud588\uc2b5\ub2c8\ub2e4."
    }

    // Bails out with no message when there is no review or no repository. The owner epoch is read
    // before the launch.
    fun editManualSaved() {
        val review = manualReview.value ?: return
        val repository = ledgerRepository ?: return
        if (saving.value) return
        val owner = manualEpoch
        saving.value = true
        message.value = null
        refreshJob?.cancel()
        viewModelScope.launch { saveManualEntry(review, repository, owner) }
    }
    private fun closeEditors() { closeEditor(); closeManualEditor() }

    // Totals come from the server snapshot, unlike applyMutation, which recomputes them locally.
    private fun applyDay(snapshot: LedgerDay) { entries.value = LedgerEntryCalculationPolicy.sorted(snapshot.entries); totals.value = snapshot.totals; syncLegacyProjection() }
    // Only confirmed entries that have all four amounts and a DRIVER or DELIVERY call type become
    // CompletedCall items, with ids prefixed "ledger:". For example, a confirmed entry with a null
    // feeAmount, or any other call type, is left out.
    private fun syncLegacyProjection() { realCalls.value = entries.value.mapNotNull { e -> if (!e.status.isConfirmed || e.displayedAmount == null || e.grossAmount == null || e.feeAmount == null || e.netAmount == null) null else CompletedCall("ledger:${e.id}", e.completedAt, e.sourceApp.name, when(e.callType){LedgerEntryCallType.DRIVER->LedgerCallType.DRIVER; LedgerEntryCallType.DELIVERY->LedgerCallType.DELIVERY; else->null} ?: return@mapNotNull null, e.departureSummary.orEmpty(), e.destinationSummary.orEmpty(), e.displayedAmount, e.grossAmount, e.feeAmount, e.netAmount, "\ubbf8\ud655\uc778", "") } }
    // Changes only the local calls list. An invalid call is ignored silently, and an unknown id
    // leaves the list unchanged.
    fun edit(call: CompletedCall) { if (call.valid()) calls.update { list -> list.map { if (it.id == call.id) call else it } } }
    fun edit(entry: LedgerEntry, values: LedgerEditDraft) { if (!values.valid() || entry.status == LedgerEntryStatus.VOIDED) { message.value = "\uc218\uc815\ud560 \uac12\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; return }; mutate(entry, "EDIT_LEDGER", "\uac00\uacc4\ubd80\ub97c \uc218\uc815\ud588\uc2b5\ub2c8\ub2e4.") { it.update(entry, values) } }
    // The id and revision must match a listed row. For example, if the UI sends revision 3 while
    // the list holds revision 4, the call counts as stale and the ledger is refreshed instead.
    fun confirm(id: Long, revision: Int) { val target = entries.value.firstOrNull { it.id == id && it.revision == revision } ?: run { message.value = "\uac00\uacc4\ubd80\uac00 \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc0c8\ub85c\uace0\uce68 \ud6c4 \ub2e4\uc2dc \ud655\uc778\ud574\uc8fc\uc138\uc694."; refreshLedger(); return }; if (target.status.isConfirmed) { message.value = "\uc774\ubbf8 \ud655\uc815\ub41c \uac00\uacc4\ubd80\uc785\ub2c8\ub2e4."; return }; mutate(target, "CONFIRM_LEDGER", "\uac00\uacc4\ubd80\ub97c \ud655\uc815\ud588\uc2b5\ub2c8\ub2e4.") { it.confirmEntry(target) } }
    // Uses the same stale-revision check as confirm, but the row may be in any status.
    fun void_(id: Long, revision: Int) { val target = entries.value.firstOrNull { it.id == id && it.revision == revision } ?: run { message.value = "\uac00\uacc4\ubd80\uac00 \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc0c8\ub85c\uace0\uce68 \ud6c4 \ub2e4\uc2dc \ud655\uc778\ud574\uc8fc\uc138\uc694."; refreshLedger(); return }; mutate(target, "VOID_LEDGER", "\uac00\uacc4\ubd80 \ud569\uacc4\uc5d0\uc11c \uc81c\uc678\ud588\uc2b5\ub2c8\ub2e4.") { it.voidEntry(target) } }
    // Checks run in this order: form state, draft validity, repository, then saving. The submitted
    // draft carries copied values, along with the epoch and candidate captured before the launch.
    fun addManual(draft: ManualLedgerDraft) { if (manualReview.value != null || !manualEditorOpen.value) return; if (!draft.valid()) { message.value = "\uc9c1\uc811 \uc785\ub825 \uac12\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; return }; val repository = ledgerRepository ?: run { message.value = "\uac00\uacc4\ubd80 \uc11c\ubc84 \uc5f0\uacb0\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; return }; if (saving.value) return; saving.value = true; refreshJob?.cancel(); message.value = null; runCatching { if (!localTrial) FieldTrace.ledgerAction(draft.values.sourceApp.name, draft.values.variant, reason="ADD_MANUAL_LEDGER") }; val submitted = draft.copy(values = draft.values.copy()); val owner = manualEpoch; val candidate = selectedCandidate.value; viewModelScope.launch { saveManualEntry(candidate, submitted, repository, owner, draft) } }
    // The lease owner is looked up before the action so the edit can be reported to the candidate
    // repository afterwards. Trace calls run inside runCatching so tracing errors never block the
    // save. A CONFLICT error reloads the current day so the newer server row is shown.
    private fun mutate(entry: LedgerEntry, semantic: String, success: String, action: suspend (LedgerRepository) -> LedgerEntry) { val repository = ledgerRepository ?: run { message.value = "\uac00\uacc4\ubd80 \uc11c\ubc84 \uc5f0\uacb0\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; return }; if (saving.value) return; saving.value = true; refreshJob?.cancel(); message.value = null; runCatching { if (!localTrial) FieldTrace.ledgerAction(entry.sourceApp.name, entry.variant, semantic) }; viewModelScope.launch { try { val leaseOwner = assignmentCandidates.value.firstOrNull { it.ledgerId == entry.id && it.tripId == entry.tripId }?.owner; val updated = action(repository); if (leaseOwner != null) candidateRepository?.recordLedgerEdit(leaseOwner, updated); applyMutation(updated); if (editingEntryId.value == entry.id) { if (correctionId == entry.id) { selectedCandidate.value?.let { candidateRepository?.linked(it.id); refreshCandidates() }; selectedCandidate.value = null; candidateDraft.value = null; manualReview.value = null; manualEpoch += 1 }; clearEditor() }; message.value = if (updated.potentialDuplicate != null) "$success \ube44\uc2b7\ud55c \uae30\ub85d\ub3c4 \ud568\uaed8 \ud655\uc778\ud574\uc8fc\uc138\uc694." else success; runCatching { if (!localTrial) FieldTrace.ledgerResult(updated.sourceApp.name, updated.variant, updated.traceRef, updated.sessionRef, updated.completionAttemptRef, "SUCCEEDED") } } catch (error: CancellationException) { throw error } catch (error: Exception) { message.value = ledgerError(error, "\uac00\uacc4\ubd80 \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4."); runCatching { if (!localTrial) FieldTrace.ledgerResult(entry.sourceApp.name, entry.variant, entry.traceRef, entry.sessionRef, entry.completionAttemptRef, "FAILED", "UNKNOWN_ERROR") }; if (error is LedgerRepositoryException && error.reason == LedgerRepositoryError.CONFLICT) loadLedger(selectedDate.value) } finally { saving.value = false } } }
    // An incoming entry whose revision is not newer is ignored; with 5 on screen, an incoming 5
    // does nothing and a 6 replaces it. An entry whose completedAt falls on another business day
    // is removed from this list. Totals are recomputed and the overview is reloaded.
    internal fun applyMutation(entry: LedgerEntry) { val old = entries.value.firstOrNull { it.id == entry.id }; if (old != null && old.revision >= entry.revision) return; entries.update { current -> val next = current.filterNot { it.id == entry.id }; if (LedgerBusinessDay.at(entry.completedAt) == selectedDate.value) LedgerEntryCalculationPolicy.sorted(next + entry) else LedgerEntryCalculationPolicy.sorted(next) }; totals.value = LedgerEntryCalculationPolicy.totals(entries.value); syncLegacyProjection(); status.value = if (entries.value.isEmpty()) "\uac00\uacc4\ubd80 \uae30\ub85d \uc5c6\uc74c" else "\uac00\uacc4\ubd80 ${entries.value.size}\uac74"; overviewJob?.cancel(); overviewJob = viewModelScope.launch { loadOverview() } }
    // Exceptions that are not LedgerRepositoryException have no reason, so they map to the
    // fallback text.
    internal fun ledgerError(error: Exception, fallback: String) = when ((error as? LedgerRepositoryException)?.reason) { LedgerRepositoryError.AUTH -> "\ub85c\uadf8\uc778\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; LedgerRepositoryError.INVALID -> "\uc785\ub825 \uac12\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; LedgerRepositoryError.NETWORK -> "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc744 \ud655\uc778\ud574\uc8fc\uc138\uc694."; LedgerRepositoryError.FORMAT -> "06\uc2dc \uc5c5\ubb34\uc77c \uc9c0\uc6d0\u00b7\uc11c\ubc84 \uc751\ub2f5\uc744 \ud655\uc778\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \ud569\uacc4\ub97c \ud45c\uc2dc\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4."; LedgerRepositoryError.CONFLICT -> "\ub2e4\ub978 \ubcc0\uacbd\uc0ac\ud56d\uc774 \ubc18\uc601\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc785\ub825\uc744 \ud655\uc778\ud55c \ub4a4 \ucde8\uc18c\ud558\uace0 \ud56d\ubaa9\uc744 \ub2e4\uc2dc \uc5f4\uc5b4\uc8fc\uc138\uc694."; LedgerRepositoryError.SERVER -> "\uac00\uacc4\ubd80 \uc11c\ubc84 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4."; null -> fallback }

    // With no cached result for the tone, feedback resets to an empty state.
    internal fun restoreFeedback() { val stored = results[tone.value] ?: LedgerFeedbackState(); feedback.value = stored }
    // Only persists the tone. The tone collector in init then applies it and restores that tone's
    // cached feedback.
    fun selectTone(value: FeedbackTone) { if (!toneLoaded.value || saving.value || feedback.value.loading) return; saving.value = true; viewModelScope.launch { try { preferences.saveTone(value) } catch (error: CancellationException) { throw error } catch (_: Exception) { message.value = "\ud53c\ub4dc\ubc31 \ud1a4 \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4." } finally { saving.value = false } } }

    fun analyze() {
        if (!loaded.value || !toneLoaded.value || saving.value) return
        val requestTone = tone.value
        val requestCalls = calls.value; val requestTargets = targets.value
        // Built from the fixture-seeded calls list, not from the ledger entries.
        val dto = combinedFeedbackDto(requestCalls, requestTargets, System.currentTimeMillis(), TimeZone.getDefault(), tone.value)
        val key = dto.fingerprint()
        val valid = dto.availableCount()
        // With no usable calls, an EMPTY error is shown and no request is sent.
        if (valid == 0) { feedback.value = LedgerFeedbackState(key, false, null, LedgerFeedbackError.EMPTY); return }
        // canRequest decides from the key and count whether a new request is allowed, so an
        // identical or in-flight request is not repeated.
        if (!feedback.value.canRequest(key, dto.availableCount())) return
        feedback.value = LedgerFeedbackState(key, true)
        viewModelScope.launch {
            try {
                val result = feedbackRepository.request(dto)
                // The result is cached under the tone that made the request. It is shown only if
                // the user has not switched tone meanwhile.
                results[requestTone] = LedgerFeedbackState(key, false, result)
                if (tone.value == requestTone) feedback.value = LedgerFeedbackState(key, false, result)
            } catch (error: CancellationException) { throw error } catch (_: Exception) {
                val stored = LedgerFeedbackState(key, false, null, LedgerFeedbackError.NETWORK)
                results[requestTone] = stored
                if (tone.value == requestTone) feedback.value = stored
            }
        }
    }

    // Only writes the targets. The targets flow updates through the preferences collector started
    // in init.
    fun saveTargets(value: LedgerTargets) { if (!loaded.value||saving.value) return; saving.value=true; viewModelScope.launch { try { preferences.save(value); message.value="\ubaa9\ud45c\ub97c \uc800\uc7a5\ud588\uc2b5\ub2c8\ub2e4." } catch(error:CancellationException){throw error} catch(_:Exception){message.value="\ubaa9\ud45c \uc800\uc7a5\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694."} finally{saving.value=false} } }
}

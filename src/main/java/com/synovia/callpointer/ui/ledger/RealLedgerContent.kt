package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.BuildConfig
import com.synovia.callpointer.R
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateReviewPolicy
import com.synovia.callpointer.domain.ledger.CandidateState
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualSaveReview

@Composable
fun RealLedgerContent(
    entries: List<LedgerEntry>,
    selectedDate: String,
    totals: LedgerDayTotals,
    overview: LedgerOverview?,
    overviewStatus: String,
    targets: LedgerTargets,
    targetsEnabled: Boolean,
    status: String,
    message: String?,
    saving: Boolean,
    onPreviousDate: () -> Unit,
    onNextDate: () -> Unit,
    onRefresh: () -> Unit,
    onTargets: (LedgerTargets) -> Unit,
    onShare: () -> Unit,
    onEdit: (LedgerEntry, LedgerEditDraft) -> Unit,
    onConfirm: (LedgerEntry) -> Unit,
    onManual: (ManualLedgerDraft) -> Unit,
    onVoid: (LedgerEntry) -> Unit,
    editingEntryId: Long?,
    manualEditorOpen: Boolean,
    onOpenEditor: (Long?) -> Unit,
    onCloseEditor: () -> Unit,
    onOpenManualEditor: () -> Unit,
    onCloseManualEditor: () -> Unit,
    modifier: Modifier = Modifier,
    editorEntry: LedgerEntry? = null,
    editorDraft: LedgerEditDraft? = null,
    manualReview: ManualSaveReview? = null,
    onEditManualSaved: () -> Unit = {},
    onKeepManualSaved: () -> Unit = {},
    candidates: List<AssignmentCandidate> = emptyList(),
    captureEnabled: Boolean = false,
    onCapture: (Boolean) -> Unit = {},
    onCandidate: (String) -> Unit = {},
    onExcludeCandidate: (String) -> Unit = {},
    candidateDraft: ManualLedgerDraft? = null,
    onReuseCandidate: (String, String) -> Unit = { _, _ -> },
    trialControls: @Composable () -> Unit = {}
) {
    // Plain remember, so an open related dialog closes on configuration change; it is set from
    // either candidate section and cleared on dismiss or after a reuse.
    var relatedCandidate by remember { mutableStateOf<AssignmentCandidate?>(null) }
    relatedCandidate?.let { candidate ->
        val related = CandidateReviewPolicy.related(candidate, candidates)
        // The reuse callback clears relatedCandidate after forwarding, so the dialog closes once a
        // number is reused.
        CandidateRelatedDialog(
            candidate,
            related,
            saving,
            { relatedCandidate = null },
            remember(onReuseCandidate) {
                { phone, name -> onReuseCandidate(phone, name); relatedCandidate = null }
            }
        )
    }
    // Saveable and not keyed by date, so the collapsed state survives rotation and carries over
    // when the day changes.
    var savedCollapsed by rememberSaveable { mutableStateOf(false) }
    // Read once per composition so both filters below use the same instant; every available
    // candidate then lands in exactly one of the two lists.
    val now = System.currentTimeMillis()
    // Excluded candidates are dropped from both lists, and the rest are ordered newest lastSeen
    // first.
    val available = candidates
        .filter { it.state != CandidateState.EXCLUDED }
        .sortedByDescending { it.lastSeen }
    val pastUnidentified = available.filter { CandidateReviewPolicy.pastUnidentified(it, now) }
    val recentCandidates = available.filterNot { CandidateReviewPolicy.pastUnidentified(it, now) }
    var showAlert by remember { mutableStateOf(false) }
    // Only the confirm button turns capture on; dismissing or choosing later just hides the
    // dialog.
    if (showAlert) {
        AlertDialog(
            onDismissRequest = { showAlert = false },
            confirmButton = { TextButton({ showAlert = false; onCapture(true) }) { Text(stringResource(R.string.ledger_alert_turn_on)) } },
            dismissButton = { TextButton({ showAlert = false }) { Text(stringResource(R.string.ledger_alert_later)) } },
            title = { Text(stringResource(R.string.ledger_alert_title)) },
            text = { Text(stringResource(R.string.ledger_alert_message)) }
        )
    }
    // The lookup is kept per editing id, so a refreshed list does not swap the open entry.
    val selectedEntry = editorEntry ?: remember(editingEntryId) { entries.firstOrNull { it.id == editingEntryId } }
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("real-ledger-list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { LedgerOverviewPanel(overview, overviewStatus, targets, targetsEnabled, onTargets, onShare) }
        // Trial controls appear only in debug builds.
        if (BuildConfig.DEBUG) item { trialControls() }
        // This tests the unfiltered list, so the section and its capture controls still render
        // when every candidate is excluded or past, with an empty recentCandidates.
        if (candidates.isNotEmpty()) item {
            RecentAssignmentCandidates(
                candidates = recentCandidates, enabled = captureEnabled, saving = saving, onCapture = onCapture,
                onAlert = { showAlert = true }, onExclude = onExcludeCandidate, onAssign = onCandidate,
                onRelated = { relatedCandidate = it }
            )
        }
        if (pastUnidentified.isNotEmpty()) item { PastUnidentifiedCandidates(pastUnidentified, onAssign = onCandidate, onExclude = onExcludeCandidate, onRelated = { relatedCandidate = it }) }
        item {
            LedgerDateHeader(selectedDate, onPreviousDate, onNextDate)
        }
        item { LedgerTotalsCard(totals) }
        // A null or blank message gets no row, and neither does a blank status below it.
        if (!message.isNullOrBlank()) {
            item { Text(message, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
        if (status.isNotBlank()) {
            item { Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
        if (entries.isEmpty()) item {
            Card(Modifier.fillMaxWidth()) {
                Text(
                    stringResource(R.string.ledger_empty),
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // The date in the key makes each day's header a distinct list item.
            item(key = "saved-header-$selectedDate") {
                SavedLedgerHeader(entries.size, savedCollapsed) { savedCollapsed = !savedCollapsed }
            }
            // Entry ids are the item keys and must be unique within entries, since LazyColumn
            // rejects duplicate keys.
            if (!savedCollapsed) items(entries, key = { it.id }) {
                RealLedgerRow(it, { onOpenEditor(it.id) }) { onConfirm(it) }
            }
        }
        // Refresh, manual entry and both editors are disabled while a save is in progress.
        item { Button(onRefresh, enabled = !saving, modifier = Modifier.fillMaxWidth().testTag("ledger-refresh")) { Text(stringResource(R.string.ledger_refresh)) } }
        item { OutlinedButton(onOpenManualEditor, enabled = !saving, modifier = Modifier.fillMaxWidth().testTag("ledger-open-manual-editor")) { Text(stringResource(R.string.ledger_manual_new)) } }
    }
    // The editor is drawn outside the list, and editorEntry wins over the id lookup; its callbacks
    // are rebuilt when the entry changes.
    selectedEntry?.let { entry ->
        LedgerEntryEditor(
            entry,
            editorDraft,
            message,
            onCloseEditor,
            remember(entry, onEdit) { { draft -> onEdit(entry, draft) } },
            remember(entry, onVoid) { { onVoid(entry) } },
            !saving
        )
    }
    // The manual editor is prefilled from candidateDraft, which stays null unless a candidate
    // supplied one.
    if (manualEditorOpen) {
        ManualLedgerEditor(
            candidateDraft,
            selectedDate,
            manualReview,
            onEditManualSaved,
            onKeepManualSaved,
            message,
            onCloseManualEditor,
            onManual,
            !saving
        )
    }
}

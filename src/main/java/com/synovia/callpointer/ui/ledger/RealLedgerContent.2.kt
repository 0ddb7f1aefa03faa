/*
 * Builds the ledger screen as a single lazy column. From top to bottom it shows overview panels, a
 * targets editor, a share button, an auto-assign row, a range picker, the assignment candidates,
 * the selected-day section, a retry row, the entries and a footer. All data arrives as parameters
 * and every user action leaves through a callback. Only three pieces of UI state live here: the
 * candidate whose dialog is open, whether the other candidates are expanded, and whether the
 * auto-assign confirmation is visible. isBusy is handed to most rows as their loading flag and
 * also disables target editing.
 */
package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerTargets

/**
 * Callbacks from onOpenDayDetails onward default to no-ops. With those defaults, confirming the
 * candidate dialog or the auto-assign confirmation only closes that dialog.
 */
@Composable
internal fun RealLedgerContent(
    candidates: List<AssignmentCandidate>,
    otherCandidates: List<AssignmentCandidate>,
    entries: List<LedgerEntry>,
    overview: LedgerOverview,
    periodLabel: String,
    targets: LedgerTargets,
    canEditTargets: Boolean,
    isBusy: Boolean,
    autoAssignOn: Boolean,
    selectedSessionIds: List<String>,
    selectedDateLabel: String,
    dayTotals: LedgerDayTotals,
    rangeStart: String,
    rangeEnd: String,
    onChangeTargets: (LedgerTargets) -> Unit,
    onShareSummary: () -> Unit,
    onChangeRange: (String, String) -> Unit,
    onSelectCandidate: (AssignmentCandidate) -> Unit,
    onToggleCandidate: (AssignmentCandidate) -> Unit,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onOpenDayDetails: () -> Unit = {},
    onCloseDayDetails: () -> Unit = {},
    onToggleAutoAssign: (Boolean) -> Unit = {},
    onEditEntry: (String) -> Unit = {},
    onDeleteEntry: (String) -> Unit = {},
    onAssignCandidate: (String, String) -> Unit = { _, _ -> },
) {
    // A non-null value opens the candidate dialog and null closes it. The only place that sets it
    // is a candidate row's onOpen. Plain remember keeps it across recompositions but not across
    // configuration changes.
    var selectedCandidate by remember { mutableStateOf<AssignmentCandidate?>(null) }

    // On confirm, the state is cleared before from and to are forwarded, so the dialog closes on
    // the next recomposition regardless of what the caller does with the assignment.
    selectedCandidate?.let { candidate ->
        CandidateSelectionDialog(
            candidate = candidate,
            onDismiss = { selectedCandidate = null },
            onConfirm = { from, to ->
                selectedCandidate = null
                onAssignCandidate(from, to)
            },
        )
    }

    // This flag is toggled only by the header, which exists only while otherCandidates is
    // non-empty. If the list empties while the flag is true, the flag stays true and the items
    // block simply renders nothing.
    var showOtherCandidates by remember { mutableStateOf(false) }
    var showAutoAssignConfirm by remember { mutableStateOf(false) }

    // Turning auto-assign on goes through this confirmation first.
    if (showAutoAssignConfirm) {
        // Tapping outside or pressing the dismiss button only hides the dialog.
        // onToggleAutoAssign(true) is reached solely through the confirm button.
        AlertDialog(
            onDismissRequest = { showAutoAssignConfirm = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showAutoAssignConfirm = false
                        onToggleAutoAssign(true)
                    },
                ) { Text("확인") }
            },
            dismissButton = {
                TextButton(onClick = { showAutoAssignConfirm = false }) { Text("취소") }
            },
        )
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxHeight()
            .padding(horizontal = Dimensions.SpacingSm),
        contentPadding = PaddingValues(vertical = Dimensions.SpacingSm),
        verticalArrangement = Arrangement.spacedBy(Dimensions.SpacingSm),
    ) {
        item {
            LedgerOverviewPanels(
                overview = overview,
                period = periodLabel,
                targets = targets,
            )
        }
        item {
            // Editing is enabled only when editing is allowed and nothing is in flight. For
            // example, canEditTargets = true with isBusy = true passes false.
            LedgerTargetsEditor(targets, canEditTargets && !isBusy, onChangeTargets)
        }
        item {
            OutlinedButton(
                onClick = onShareSummary,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("ledger-share"),
            ) { Text("기사광장 공유 초안") }
            Text(
                "기사광장 안내로 이동합니다. 실제 게시하지 않습니다.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Turning off calls onToggleAutoAssign(false) immediately, with no confirmation step.
        // Turning on only raises the confirmation dialog.
        item {
            autoAssignItem(
                isOn = autoAssignOn,
                isLoading = isBusy,
                onTurnOn = { showAutoAssignConfirm = true },
                onTurnOff = { onToggleAutoAssign(false) },
            )
        }
        item {
            rangePickerItem(onRangeChosen = onChangeRange)
        }
        // Compose requires lazy keys to be unique within the column. A sessionId must therefore
        // not appear in both candidates and otherCandidates while the second list is expanded.
        // Opening a row stores that row's candidate in selectedCandidate, which shows the dialog.
        items(candidates, key = { it.sessionId }) { candidate ->
            candidateItem(
                candidate = candidate,
                selectedSessionIds = selectedSessionIds,
                isLoading = isBusy,
                onSelect = onSelectCandidate,
                onToggle = onToggleCandidate,
                onOpen = { selectedCandidate = candidate },
            )
        }
        if (otherCandidates.isNotEmpty()) {
            item {
                otherCandidatesHeader(
                    count = otherCandidates.size,
                    isExpanded = showOtherCandidates,
                    onToggle = { showOtherCandidates = !showOtherCandidates },
                )
            }
        }
        // This checks the expanded flag on its own, without re-checking emptiness; an empty list
        // adds no rows anyway.
        if (showOtherCandidates) {
            items(otherCandidates, key = { it.sessionId }) { candidate ->
                candidateItem(
                    candidate = candidate,
                    selectedSessionIds = selectedSessionIds,
                    isLoading = isBusy,
                    onSelect = onSelectCandidate,
                    onToggle = onToggleCandidate,
                    onOpen = { selectedCandidate = candidate },
                )
            }
        }
        item {
            labelHeader(
                label = selectedDateLabel,
            )
        }
        // The same selectedDateLabel feeds both the header above and this row, so both always
        // describe the same day.
        item {
            detailsButtonItem(
                onOpen = onOpenDayDetails,
                isLoading = isBusy,
                label = selectedDateLabel,
                onClose = onCloseDayDetails,
            )
        }
        item {
            dayTotalsItem(
                totals = dayTotals,
            )
        }
        // The current range bounds are passed here as plain strings, exactly as received. They are
        // not parsed or validated.
        item {
            retryItem(
                startDate = rangeStart,
                endDate = rangeEnd,
                onRetry = onRetry,
                isLoading = isBusy,
            )
        }
        // The empty state sits directly before the entries block, which produces no rows for an
        // empty list. Exactly one of the two is visible.
        if (entries.isEmpty()) {
            item {
                WorkspaceEmptyState(
                    description = "미배정, 수동 배정, 오인식, 기사 직접 수행을 선택할 때 사용합니다.",
                    modifier = Modifier.testTag(LedgerTestTags.EmptyState),
                )
            }
        }
        // Each entry row is keyed by its id. The edit and delete callbacks are wired to the row's
        // click and action handlers respectively.
        items(entries, key = { it.id }) { entry ->
            entryItem(
                entry = entry,
                isLoading = isBusy,
                onEntryClick = onEditEntry,
                onEntryAction = onDeleteEntry,
            )
        }
        // The footer is always the last item. It triggers onRefresh and receives the same isBusy
        // flag as the other rows.
        item {
            footerItem(
                isLoading = isBusy,
                onFooterClick = onRefresh,
            )
        }
    }
}

/*
 * Renders the ledger screen in Compose. The screen has an overview with goal progress and target
 * presets, the assignment-candidate sections, a business-day header with totals, the list of saved
 * entries and two bottom-sheet editors. RealLedgerContent keeps only small UI flags (the
 * related-candidate dialog, the collapsed list, the capture notice) and sends every change out
 * through callbacks, so the caller holds the data and the saving flag. Both editors go through
 * LedgerDraftForm, which rebuilds a LedgerEditDraft preview from its text fields on each
 * recomposition and hands it to onSave only when it validates. In the manual editor, a pending
 * ManualSaveReview hides the form's actions and stops the sheet from hiding until the user edits
 * the saved record or keeps it.
 */
@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.BuildConfig
import com.synovia.callpointer.R
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateReviewPolicy
import com.synovia.callpointer.domain.ledger.CandidateState
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerGoalPolicy
import com.synovia.callpointer.domain.ledger.LedgerGoalProgress
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.domain.ledger.ManualField
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualPaymentContext
import com.synovia.callpointer.domain.ledger.ManualSavePolicy
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Lays out the screen as one LazyColumn and overlays the entry editor, the manual editor and the
 * dialogs on it. editingEntryId, editorEntry and manualEditorOpen decide which sheet shows.
 * Closing goes through onCloseEditor and onCloseManualEditor, so the caller must clear those
 * values for a sheet to leave. The action buttons in the list are disabled while saving is true.
 */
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
    onOpenEditor: (Long) -> Unit,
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
    // Non-null while the related-candidate dialog is open; it is plain remember state, so the
    // dialog closes if this composable is recreated.
    var relatedCandidate by remember { mutableStateOf<AssignmentCandidate?>(null) }
    relatedCandidate?.let { candidate ->
        val related = CandidateReviewPolicy.related(candidate, candidates)
        // Reusing a candidate also clears relatedCandidate, so the dialog closes after the
        // callback runs; dismissing only clears it.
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
    // Saveable, so a collapsed list stays collapsed after rotation and when the date changes.
    var savedCollapsed by rememberSaveable { mutableStateOf(false) }
    // Read on each recomposition, so a candidate moves into the past group only when the screen
    // recomposes after it has aged.
    val now = System.currentTimeMillis()
    // Excluded candidates are dropped from both groups, and the rest are ordered with the newest
    // observation first.
    val available = candidates
        .filter { it.state != CandidateState.EXCLUDED }
        .sortedByDescending { it.lastSeen }
    // Both lists use the same now, so each remaining candidate lands in exactly one of them.
    val pastUnidentified = available.filter { CandidateReviewPolicy.pastUnidentified(it, now) }
    val recentCandidates = available.filterNot { CandidateReviewPolicy.pastUnidentified(it, now) }
    // Flag for the capture notice dialog; its confirm button is the only place in this composable
    // that calls onCapture(true).
    var showAlert by remember { mutableStateOf(false) }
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
    // The item order is fixed: overview, debug controls, recent candidates, past candidates, date
    // header, totals, message, status, entries, then the refresh and manual-entry buttons.
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("real-ledger-list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { LedgerOverviewPanel(overview, overviewStatus, targets, targetsEnabled, onTargets, onShare) }
        // trialControls is composed only in debug builds; release builds never call it.
        if (BuildConfig.DEBUG) item { trialControls() }
        // The test is on all candidates, not recentCandidates, so the capture toggle can show
        // above an empty list when every candidate is excluded or past.
        if (candidates.isNotEmpty()) item {
            RecentAssignmentCandidates(
                candidates = recentCandidates, enabled = captureEnabled, saving = saving, onCapture = onCapture,
                onAlert = { showAlert = true }, onExclude = onExcludeCandidate, onAssign = onCandidate,
                onRelated = { relatedCandidate = it }
            )
        }
        // This section and the recent section both set relatedCandidate through onRelated, so one
        // dialog serves both lists.
        if (pastUnidentified.isNotEmpty()) item { PastUnidentifiedCandidates(pastUnidentified, saving = saving, onAssign = onCandidate, onExclude = onExcludeCandidate, onRelated = { relatedCandidate = it }) }
        item {
            LedgerDateHeader(selectedDate, onPreviousDate, onNextDate)
        }
        item { LedgerTotalsCard(totals) }
        // The message and the status each get a line only when non-blank, with the message first.
        if (!message.isNullOrBlank()) {
            item { Text(message, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
        if (status.isNotBlank()) {
            item { Text(status, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
        }
        // An empty day shows the placeholder card and no saved header, so collapsing is possible
        // only when entries exist.
        if (entries.isEmpty()) item {
            Card(Modifier.fillMaxWidth()) {
                Text(
                    stringResource(R.string.ledger_empty),
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        } else {
            // The key carries the date, so moving to another day gives the header a new item
            // identity.
            item(key = "saved-header-$selectedDate") {
                SavedLedgerHeader(entries.size, savedCollapsed) { savedCollapsed = !savedCollapsed }
            }
            // Rows are keyed by entry id, so a refreshed list keeps each row's item identity; when
            // collapsed, no rows are emitted at all.
            if (!savedCollapsed) items(entries, key = { it.id }) {
                RealLedgerRow(it, { onOpenEditor(it.id) }) { onConfirm(it) }
            }
        }
        // Refresh and the manual-entry button are both disabled while saving, so no second request
        // starts during a save.
        item { Button(onRefresh, enabled = !saving, modifier = Modifier.fillMaxWidth().testTag("ledger-refresh")) { Text(stringResource(R.string.ledger_refresh)) } }
        item { OutlinedButton(onOpenManualEditor, enabled = !saving, modifier = Modifier.fillMaxWidth().testTag("ledger-open-manual-editor")) { Text(stringResource(R.string.ledger_manual_new)) } }
    }
    // onEdit and onVoid are bound to this entry and remembered per entry, so the lambdas stay
    // stable while the editor is open.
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
    // candidateDraft is null for a plain manual entry; the sheet then starts from a new LOGI draft
    // at the suggested time.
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

/**
 * Totals for the selected day. Each money figure goes through aggregateMoney, so a partly known
 * sum is marked instead of being shown as complete.
 */
@Composable
private fun LedgerTotalsCard(
    totals: LedgerDayTotals,
    modifier: Modifier = Modifier,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = "확정 매출 ${aggregateMoney(totals.confirmedGrossAmount, totals.grossKnownCount, totals.confirmedCount)}",
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "확정 수수료 ${aggregateMoney(totals.confirmedFeeAmount, totals.feeKnownCount, totals.confirmedCount)} · " +
                    "순익 ${aggregateMoney(totals.confirmedNetAmount, totals.netKnownCount, totals.confirmedCount)}",
            )
            Text("확정 콜 ${totals.confirmedCount}건 · 미확정 ${totals.pendingCount}건")
            // The note checks gross and net coverage only; a missing fee alone does not show it.
            if (totals.confirmedCount > totals.grossKnownCount || totals.confirmedCount > totals.netKnownCount) {
                Text(
                    text = "금액 근거가 없는 항목은 해당 합계에서 제외됩니다.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

// Overview panels of the ledger screen: today's totals card and the goal progress card.
@Composable
private fun LedgerOverviewPanels(
    overview: LedgerOverview?,
    status: String,
    targets: LedgerTargets,
) {
    // A missing overview falls back to LedgerDayTotals.EMPTY so progress can still be computed;
    // the text then shows placeholders instead of these numbers.
    val todayTotals = overview?.todayTotals ?: LedgerDayTotals.EMPTY
    val today = LedgerGoalPolicy.progress(todayTotals, targets.daily)
    val monthly = LedgerGoalPolicy.progress(overview?.monthTotals ?: LedgerDayTotals.EMPTY, targets.monthly)
    Column(modifier = Modifier.testTag("ledger-overview"), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("완료 운행 가계부", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
        Card(modifier = Modifier.fillMaxWidth().testTag("ledger-today-summary"), colors = CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                val totals = todayTotals
                // overview is null until a result arrives, so all four lines show a checking
                // placeholder.
                if (overview == null) {
                    Text("오늘 확정 매출 확인 중", style = MaterialTheme.typography.headlineSmall)
                    Text("오늘 확정 수수료 확인 중")
                    Text("오늘 확정 순익 확인 중")
                    Text("확정·미확정 콜 수 확인 중")
                } else {
                    Text(
                        "오늘 확정 매출 ${aggregateMoney(
                            totals.confirmedGrossAmount,
                            totals.grossKnownCount,
                            totals.confirmedCount,
                        )}",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                    Text(
                        "오늘 확정 수수료 ${aggregateMoney(
                            totals.confirmedFeeAmount,
                            totals.feeKnownCount,
                            totals.confirmedCount,
                        )}",
                    )
                    Text(
                        "오늘 확정 순익 ${aggregateMoney(
                            totals.confirmedNetAmount,
                            totals.netKnownCount,
                            totals.confirmedCount,
                        )}",
                    )
                    Text("확정 콜 ${totals.confirmedCount}건 · 미확정 ${totals.pendingCount}건")
                }
                // With a non-null overview, any status other than the exact confirmed-ledger text
                // gets the suffix marking the figures as the last normally fetched values.
                Text(
                    if (overview == null || status == "확정 원장 기준") status else "$status · 마지막 정상 조회값",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Card(modifier = Modifier.fillMaxWidth().testTag("ledger-goal-progress")) {
            LedgerOverviewPanelsContent(targets, overview, today, monthly)
        }
    }
}

// Goal card content: daily and monthly targets measured against confirmed gross sales.
@Composable
private fun ColumnScope.LedgerOverviewPanelsContent(
    targets: LedgerTargets,
    overview: LedgerOverview?,
    progress: LedgerGoalProgress,
    monthlyProgress: LedgerGoalProgress
) {
    // The bars always draw from the progress values, while the text shows checking placeholders
    // until overview is non-null.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("목표 진행률", style = MaterialTheme.typography.titleMedium)
        Text("일 목표 ${money(targets.daily)} · ${overview?.let { goalPercent(progress.percent) } ?: "확인 중"}")
        // percent is on a 0 to 100 scale: 42.5 gives a bar of 0.425, 150 is clamped to a full bar
        // and null draws an empty one.
        LinearProgressIndicator({ ((progress.percent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) }, Modifier.fillMaxWidth(), trackColor = MaterialTheme.colorScheme.primaryContainer)
        // coverageSuffix adds the known/confirmed count only when some confirmed call lacks a
        // gross amount.
        Text(
            overview?.let {
                "오늘 확정 매출 ${money(progress.confirmedGross)}${coverageSuffix(progress.confirmedCount, progress.grossKnownCount)}"
            } ?: "오늘 확정 매출 확인 중",
            style = MaterialTheme.typography.bodySmall
        )
        Text("월 목표 ${money(targets.monthly)} · ${overview?.let { goalPercent(monthlyProgress.percent) } ?: "확인 중"}")
        LinearProgressIndicator({ ((monthlyProgress.percent ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) }, Modifier.fillMaxWidth(), trackColor = MaterialTheme.colorScheme.primaryContainer)
        Text(
            overview?.let {
                "이번 달 확정 매출 ${money(monthlyProgress.confirmedGross)}${coverageSuffix(monthlyProgress.confirmedCount, monthlyProgress.grossKnownCount)}"
            } ?: "이번 달 확정 매출 확인 중",
            style = MaterialTheme.typography.bodySmall
        )
        Text("달성률 기준: 확정된 수수료 차감 전 총매출", style = MaterialTheme.typography.bodySmall)
    }
}

private fun Long?.ledgerMoneyOrEmpty(): String = if (this == null) "미확인" else money(this)

/**
 * Example: 3 confirmed calls with 2 known amounts summing to 50000 give "50,000원 · 일부 미확인". 0
 * confirmed gives "0원", and confirmed calls with no known amount give "미확인".
 */
private fun aggregateMoney(amount: Long?, knownCount: Int, confirmedCount: Int): String = when {
    confirmedCount == 0 -> money(0L)
    knownCount == 0 -> "미확인"
    knownCount < confirmedCount -> "${money(amount ?: 0L)} · 일부 미확인"
    else -> money(amount ?: 0L)
}

/**
 * Example: 5 confirmed calls with 3 known give " · 매출 확인 3/5건"; full coverage gives an empty
 * suffix.
 */
private fun coverageSuffix(confirmedCount: Int, knownCount: Int): String = if (knownCount < confirmedCount) " · 매출 확인 $knownCount/${confirmedCount}건" else ""

/**
 * One decimal place and a percent sign, e.g. 42.36 gives "42.4%"; a null percent shows the waiting
 * text.
 */
private fun goalPercent(value: Double?): String = value?.let { "%.1f%%".format(Locale.KOREA, it) } ?: "산정 대기"

/**
 * Edits an existing entry in a bottom sheet. A draft passed in by the caller wins over the entry's
 * own editable values, so the sheet can show values the caller still holds. The void action and
 * dismissal both follow enabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LedgerEntryEditor(
    entry: LedgerEntry,
    initialOverride: LedgerEditDraft?,
    message: String?,
    onDismiss: () -> Unit,
    onSave: (LedgerEditDraft) -> Unit,
    onVoid: () -> Unit,
    enabled: Boolean,
) {
    val activeDraft = initialOverride ?: entry.editable()
    // rememberUpdatedState lets the sheet callbacks, which are created once, read the latest
    // enabled value instead of the first one.
    val currentEnabled by rememberUpdatedState(enabled)
    // While disabled, the sheet can neither be dismissed nor swiped hidden.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { value ->
            currentEnabled || value != SheetValue.Hidden
        },
    )
    ModalBottomSheet(
        onDismissRequest = {
            if (currentEnabled) onDismiss()
        },
        sheetState = sheetState,
    ) {
        // The date is formatted in Asia/Seoul so that it matches the time that clock shows in the
        // same form.
        val dateText = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).apply {
            timeZone = TimeZone.getTimeZone("Asia/Seoul")
        }.format(Date(activeDraft.completedAt))
        // lockSource is left at its default here, so the source chips stay selectable;
        // manualSource only makes the displayed amount mandatory.
        LedgerDraftForm(
            title = "가계부 항목 수정",
            draft = activeDraft,
            dateText = dateText,
            enabled = enabled,
            saveLabel = "저장",
            manualSource = entry.entrySource == LedgerEntrySource.MANUAL,
            onDismiss = onDismiss,
            onSave = onSave,
            extraContent = {
                message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
                TextButton(onClick = onVoid, enabled = enabled) { Text("무효로 남기기") }
                Text(
                    "Trip과 감지 근거는 삭제되지 않습니다.",
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
}

// Field and action items of the ledger draft form.
private fun LazyListScope.ledgerDraftFormItems(
    timeLabelState: MutableState<String>,
    timeState: MutableState<String>,
    amountState: MutableState<String>,
    salesState: MutableState<String>,
    feeState: MutableState<String>,
    profitState: MutableState<String>,
    sourceAppState: MutableState<LedgerSourceApp>,
    confirmedProfit: Long?,
    enabled: Boolean,
    saveAllowed: Boolean,
    inputValid: Boolean,
    draft: LedgerEditDraft?,
    saveLabel: String,
    extraContent: @Composable () -> Unit,
    onCancel: () -> Unit,
    onSave: (LedgerEditDraft) -> Unit,
) {
    // The label comes from timeLabelState, so the caller chooses its wording; the time text is
    // read later together with the date field by LedgerDatePolicy.editedTime.
    item {
        OutlinedTextField(
            value = timeState.value,
            // A time such as "21:35" is at most five characters long.
            onValueChange = { timeState.value = it.take(5) },
            label = { Text("${timeLabelState.value} · 예: 21:35") },
            enabled = enabled,
        )
    }
    // For TMAP and KAKAO this same displayed amount also becomes the net, through confirmedProfit
    // in LedgerDraftForm.
    item { MoneyField("표시 금액", amountState.value, { amountState.value = it }, enabled) }
    // Caller content, such as the message and the void button, sits between the displayed amount
    // and the other money fields.
    item { extraContent() }
    item { MoneyField("매출 (비어 있어도 됨)", salesState.value, { salesState.value = it }, enabled) }
    item { MoneyField("수수료 (비어 있어도 됨)", feeState.value, { feeState.value = it }, enabled) }
    item {
        // For these apps the profit confirmed by the user is stored instead of an editable field.
        if (sourceAppState.value in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO)) {
            // nullableMoney shows "미확인" while the displayed amount is empty.
            Text("저장 기준: 사용자가 확인한 실수익 · " + nullableMoney(confirmedProfit))
        } else {
            MoneyField("순익 (비어 있으면 앱 정책만 적용)", profitState.value, { profitState.value = it }, enabled)
        }
    }
    item {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f),
                enabled = enabled,
            ) {
                Text("취소")
            }
            // The click sends the caller's parsed preview, not the raw text; if that preview is
            // null the click does nothing, even when the button is enabled.
            Button(
                onClick = { draft?.let { onSave(it) } },
                modifier = Modifier.weight(1f),
                enabled = enabled && saveAllowed && inputValid,
            ) {
                Text(saveLabel)
            }
        }
    }
}

// Text helpers for labels, money and routes, plus the digits-only money input
// used by the ledger editors.

@Composable
private fun MoneyField(label:String,value:String,onValue:(String)->Unit,enabled:Boolean) {
    // Example: typing "12,000원" stores "12000". The 10-digit cap keeps every value within Long, so
    // the later parse cannot overflow.
    OutlinedTextField(
        value = value,
        // Keeps only digits and caps the amount at 10 characters.
        onValueChange = { onValue(it.filter(Char::isDigit).take(10)) },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/**
 * The when covers every enum constant, so adding a source app needs a label here before the code
 * will build.
 */
private fun LedgerSourceApp.label(): String = when (this) {
    LedgerSourceApp.LOGI -> "로지"
    LedgerSourceApp.CALLMANER -> "콜마너"
    LedgerSourceApp.ICON -> "아이콘"
    LedgerSourceApp.TMAP -> "티맵"
    LedgerSourceApp.KAKAO -> "카카오"
    LedgerSourceApp.OTHER -> "기타"
}

/**
 * Also exhaustive; UNKNOWN uses the same "미확인" text that other unknown values in this file use.
 */
private fun LedgerEntryCallType.label(): String = when (this) {
    LedgerEntryCallType.DRIVER -> "대리"
    LedgerEntryCallType.DELIVERY -> "탁송"
    LedgerEntryCallType.UNKNOWN -> "미확인"
}

/**
 * Example: 12000 gives "12,000원" and null gives "미확인".
 */
private fun nullableMoney(value: Long?): String = value?.let { money(it) } ?: "미확인"

/**
 * Hour and minute in Asia/Seoul, e.g. a moment at 21:35 Seoul time gives "21:35"; a new formatter
 * is built on each call.
 */
private fun clock(value:Long):String=SimpleDateFormat("HH:mm",Locale.KOREA).apply{timeZone=TimeZone.getTimeZone("Asia/Seoul")}.format(Date(value))
/**
 * The whole-route placeholder applies only when both sides are null or blank. Otherwise each null
 * side gets its own placeholder, while a blank but non-null side prints as it is.
 */
private fun route(departure:String?,destination:String?)=if(departure.isNullOrBlank() && destination.isNullOrBlank()) "경로 미입력" else "${departure ?: "출발지 미입력"} → ${destination ?: "도착지 미입력"}"

/**
 * Text for one field of a review line. ManualSavePolicy.value decides whether the field counts as
 * entered; the shown text is then rebuilt from the draft for time, app, type and variant, and from
 * raw for the amounts.
 */
private fun manualValue(values:LedgerEditDraft, field:ManualField): String {
    val raw=ManualSavePolicy.value(values,field)?:return "미입력"
    return when (field) {
        // Shows the completion time down to the millisecond in Asia/Seoul, so two times that
        // differ only in seconds still read differently.
        ManualField.TIME -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("Asia/Seoul") }.format(Date(values.completedAt))
        ManualField.APP -> values.sourceApp.label()
        ManualField.TYPE -> values.callType.label()
        // A variant of "UNKNOWN" shows as "미확인"; any other variant is shown as stored.
        ManualField.VARIANT -> values.variant.takeIf { it != "UNKNOWN" } ?: "미확인"
        // T map and Kakao show the displayed amount in points.
        ManualField.DISPLAYED, ManualField.GROSS, ManualField.FEE, ManualField.NET -> "%,d%s".format(Locale.KOREA, raw, if (values.sourceApp in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO) && field == ManualField.DISPLAYED) "P" else "원")
        else -> raw.toString()
    }
}

/**
 * Each amount state starts with the number's digits, or empty for null, e.g. 12000 becomes
 * "12000". The matching text helpers read the state back unchanged.
 */
private fun displayedAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.displayedAmount?.toString().orEmpty())

private fun displayedAmountText(state: MutableState<String>): String = state.value

private fun grossAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.grossAmount?.toString().orEmpty())

private fun grossAmountText(state: MutableState<String>): String = state.value

private fun feeAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.feeAmount?.toString().orEmpty())

private fun feeAmountText(state: MutableState<String>): String = state.value

private fun netAmountState(draft: LedgerEditDraft) = mutableStateOf(draft.netAmount?.toString().orEmpty())

private fun netAmountText(state: MutableState<String>): String = state.value

/**
 * The route states start empty for null; LedgerDraftForm trims them and stores blank text as null.
 */
private fun departureSummaryState(draft: LedgerEditDraft) = mutableStateOf(draft.departureSummary.orEmpty())

private fun departureSummaryText(state: MutableState<String>): String = state.value

private fun destinationSummaryState(draft: LedgerEditDraft) = mutableStateOf(draft.destinationSummary.orEmpty())

private fun destinationSummaryText(state: MutableState<String>): String = state.value

// Blank input means no amount; otherwise the trimmed text must parse as a Long.
private fun String.parseAmount(): Long? = trim().ifEmpty { null }?.toLongOrNull()

/**
 * Writes the chosen code into state, and every chip is disabled while a review is pending.
 * ManualLedgerEditor compares these codes, and only "NET" lets a declared candidate pass its
 * payment check.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.AmountModeChips(
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    listOf("UNKNOWN", "GROSS", "NET").forEach { mode ->
        FilterChip(
            selected = state.value == mode,
            enabled = editable && review == null,
            onClick = { state.value = mode },
            label = {
                Text(
                text = when (mode) {
                    "GROSS" -> "총요금"
                    "NET" -> "실수익"
                    else -> "미확인"
                }
            )
            }
        )
    }
}

/**
 * The unit codes double as chip labels, and all chips lock while a review is pending.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PaymentUnitChips(
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    listOf("원", "P").forEach { unit ->
        FilterChip(
            selected = state.value == unit,
            enabled = editable && review == null,
            onClick = { state.value = unit },
            label = { Text(text = unit) }
        )
    }
}

/**
 * Draws one chip per method passed in, so the caller decides how the rows split; any code without
 * a label shows "미확인".
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowScope.PaymentMethodChips(
    methods: List<String>,
    state: MutableState<String>,
    editable: Boolean,
    review: ManualSaveReview?
) {
    methods.forEach { method ->
        FilterChip(
            selected = state.value == method,
            enabled = editable && review == null,
            onClick = { state.value = method },
            label = {
                Text(
                    text = when (method) {
                        "CASH" -> "현금"
                        "CARD" -> "카드"
                        "POINT" -> "포인트"
                        "MIXED" -> "복합"
                        else -> "미확인"
                    }
                )
            }
        )
    }
}

/**
 * Always sends confirm = true. The request id is the draft's own when one exists, otherwise the
 * editor's saved fallback, so repeated submits from one open editor carry the same id.
 */
private fun submitManualDraft(
    onSave: (ManualLedgerDraft) -> Unit,
    draft: ManualLedgerDraft?,
    fallbackId: String,
    context: ManualPaymentContext,
    values: LedgerEditDraft
) {
    onSave(
        ManualLedgerDraft(
            clientRequestId = draft?.clientRequestId ?: fallbackId,
            values = values,
            confirm = true,
            paymentContext = context
        )
    )
}

/**
 * With a review, lists each differing or missing field as the returned value against this input; a
 * field in missing shows "확인 불가" on the returned side. Without a review, it shows only the note
 * that direct input is saved as a confirmed record.
 */
@Composable
private fun ManualSaveReviewSummary(
    title: String?,
    review: ManualSaveReview?,
    onConfirm: () -> Unit,
    editable: Boolean,
    onKeepExisting: () -> Unit
) {
    if (title != null) {
        Text(title, color = MaterialTheme.colorScheme.primary)
    }
    review?.let { saveReview ->
        (saveReview.comparison.differences + saveReview.comparison.missing).forEach { field ->
            val missing = saveReview.comparison.missing.contains(field)
            // CONFIRM is not a draft value, so both sides read the confirm flag or the entry
            // status instead of going through manualValue.
            val submitted = if (field == ManualField.CONFIRM) {
                if (saveReview.submitted.confirm) "확정" else "미확정"
            } else {
                manualValue(saveReview.submitted.values, field)
            }
            val existing = when {
                missing -> "확인 불가"
                field == ManualField.CONFIRM -> if (saveReview.receipt.entry.status.isConfirmed) "확정" else "미확정"
                else -> manualValue(saveReview.receipt.entry.editable(), field)
            }
            Text("${field.label}: 반환 $existing / 이번 입력 $submitted")
        }
        Text("차이가 확인된 항목만 기존 기록 수정에 연결합니다. 입력을 버리려면 저장된 값 유지를 선택해주세요.")
    }
        ?: Text("직접 입력은 사용자 확정 기록으로 저장되며 합계에 반영됩니다.", style = MaterialTheme.typography.bodySmall)
    // The edit-existing and keep-saved buttons appear only with a review and follow editable.
    if (review != null) {
        Button(onClick = onConfirm, enabled = editable) { Text("기존 기록 수정") }
        OutlinedButton(onClick = onKeepExisting, enabled = editable) { Text("저장된 값 유지") }
    }
}

/**
 * Only closes the exit dialog; the sheet and its pending review stay as they are.
 */
@Composable
private fun ManualCancelButton(
    showReviewExitConfirm: MutableState<Boolean>
) {
    TextButton(
        onClick = { showReviewExitConfirm.value = false }
    ) {
        Text("취소")
    }
}

/**
 * Saveable, so the time is taken when the editor first composes and is kept across recreation; a
 * new time is taken when the editor composes again after being removed.
 */
@Composable
private fun rememberManualEditorOpenedAt(): Long = rememberSaveable { System.currentTimeMillis() }

/**
 * Has the same lifetime as the opened time; this id is the fallback request id in
 * submitManualDraft.
 */
@Composable
private fun rememberManualDraftId(): String = rememberSaveable { UUID.randomUUID().toString() }

/**
 * dismissAllowed is the live enabled state, so a dismiss request during a save is ignored.
 */
private fun dismissManualEditor(onDismiss: () -> Unit, dismissAllowed: State<Boolean>) {
    if (dismissAllowed.value) {
        onDismiss()
    }
}

/**
 * Traced: hiding with a review pending returns false and, when enabled, opens the exit dialog.
 * Hiding without a review is allowed only when enabled, and any target other than Hidden is
 * allowed.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun confirmManualSheetChange(
    review: State<ManualSaveReview?>,
    dismissAllowed: State<Boolean>,
    showReviewExitConfirm: MutableState<Boolean>,
    value: SheetValue
): Boolean {
    // While a review is pending the sheet never hides by itself; it asks for confirmation instead.
    if (value == SheetValue.Hidden && review.value != null) {
        if (dismissAllowed.value) {
            showReviewExitConfirm.value = true
        }
        return false
    }
    return dismissAllowed.value || value != SheetValue.Hidden
}

/**
 * Builds the manual form for either a new entry or a candidate draft. The values shown come from
 * the pending review first, then the candidate draft, then a new LOGI draft at nowEpochMillis.
 */
@Composable
private fun ColumnScope.ManualLedgerEditorSheet(
    draft: ManualLedgerDraft?,
    paymentFactsConfirmed: Boolean,
    review: ManualSaveReview?,
    nowEpochMillis: Long,
    inputEnabled: Boolean,
    onCancel: () -> Unit,
    onSubmit: (ManualLedgerDraft) -> Unit,
    draftId: String,
    paymentContext: ManualPaymentContext,
    reviewCompleted: MutableState<Boolean>,
    showPaymentChoices: Boolean,
    checkedAmountUnit: MutableState<String>,
    checkedPaymentType: MutableState<String>,
    checkedAmountMeaning: MutableState<String>,
    reviewText: String,
    onReviewCancel: () -> Unit,
    onReviewReplace: () -> Unit
) {
    val title = if (draft != null) {
        "배정 후보 검토 · 사용자 완료 확인"
    } else {
        "운행 직접 입력"
    }
    val isExternalDraft = draft != null
    // A candidate also needs the completion checkbox ticked. paymentFactsConfirmed applies to both
    // kinds, but it is true whenever no payment context was declared.
    val canSave = (draft == null || reviewCompleted.value) && paymentFactsConfirmed
    val currentValues = review?.submitted?.values
        ?: draft?.values
        ?: LedgerEditDraft(LedgerSourceApp.LOGI, completedAt = nowEpochMillis)
    // Uses the same priority as the values, but its fallback is nowEpochMillis directly.
    val completedAtText = LedgerDatePolicy.at(
        (review?.submitted?.values ?: draft?.values)?.completedAt ?: nowEpochMillis
    )
    // This is passed as the form's enabled flag, so during a review every field, not only the
    // date, is read-only.
    val dateEditable = inputEnabled && review == null
    // showActions is false during a review, the source chips are locked for candidates, and the
    // displayed amount is required because manualSource is true. On save, a candidate keeps its
    // request id through copy, and one with no declared context keeps a null context.
    LedgerDraftForm(
        title,
        review == null,
        isExternalDraft,
        canSave,
        {
            if (draft != null) {
                draft.locationNotice?.let { Text(it) }
                Text("외부 앱 완료 감지가 아닙니다. 실제 완료일시를 확인해주세요. 최초 시간은 현재시각 입력 제안입니다.")
                Row(verticalAlignment = Alignment.Top) {
                    Checkbox(
                        checked = reviewCompleted.value,
                        onCheckedChange = { reviewCompleted.value = it },
                        enabled = inputEnabled
                    )
                    Text("실제 완료한 운행이며 완료시각·금액을 확인했습니다")
                }
                // The payment chips appear only when the candidate declared a payment context.
                if (showPaymentChoices) {
                    Text("금액 단위 · 결제방식 · 금액 의미는 서로 다릅니다")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        PaymentUnitChips(checkedAmountUnit, inputEnabled, review)
                    }
                    // The methods are split over two rows: UNKNOWN, CASH and CARD, then POINT and
                    // MIXED.
                    listOf(listOf("UNKNOWN", "CASH", "CARD"), listOf("POINT", "MIXED")).forEach { options ->
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            PaymentMethodChips(options, checkedPaymentType, inputEnabled, review)
                        }
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        AmountModeChips(checkedAmountMeaning, inputEnabled, review)
                    }
                    if (!paymentFactsConfirmed) {
                        Text(
                            "검토는 가능하지만 저장에는 확인된 실수익·결제방식이 필요합니다. 총요금을 실수익으로 바꾸어 적지 마세요.",
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        },
        currentValues,
        completedAtText,
        dateEditable,
        "추가하고 확정",
        true,
        onCancel,
        { values ->
            // A candidate's declaration follows the chips; a plain entry goes through submitManualDraft.
            if (draft != null) onSubmit(draft.copy(values = values, paymentContext = draft.paymentContext?.let { paymentContext }))
            else submitManualDraft(onSubmit, null, draftId, paymentContext, values)
        }
    ) {
        // reviewText is the screen message, or empty when there is none.
        Text(reviewText)
        // The edit and keep actions exist only while a review is pending.
        ManualSaveReviewSummary(null, review, onReviewReplace, inputEnabled, onReviewCancel)
    }
}

/**
 * Shows the capture toggle and one card per recent candidate. Each card's buttons are disabled
 * while saving, and its id is what onAssign and onExclude receive.
 */
@Composable
private fun RecentAssignmentCandidates(
    candidates: List<AssignmentCandidate>,
    enabled: Boolean,
    saving: Boolean,
    onCapture: (Boolean) -> Unit,
    onAlert: () -> Unit,
    onExclude: (String) -> Unit,
    onAssign: (String) -> Unit,
    onRelated: (AssignmentCandidate) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "자동 수집 후보",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(text = "배정 관측은 완료가 아닙니다 · 확정 합계 제외")
        // Turning collection off takes effect at once, but turning it on only opens the info
        // notice; this item never calls onCapture(true).
        TextButton(
            onClick = {
                if (enabled) {
                    onCapture(false)
                } else {
                    onAlert()
                }
            },
            enabled = !saving,
            modifier = Modifier.testTag("assignment-capture-toggle"),
        ) {
            Text(
                text = if (enabled) {
                    "배정 후보 수집 ON · 끄기"
                } else {
                    "배정 후보 수집 OFF · 안내 보기"
                },
            )
        }
        candidates.forEach { candidate ->
            // Counted against the list shown here.
            AssignmentCandidateCard(
                candidate,
                CandidateReviewPolicy.related(candidate, candidates).size,
                saving,
                { onAssign(candidate.id) },
                { onRelated(candidate) },
                { onExclude(candidate.id) },
            )
        }
    }
}

/**
 * The expanded flag is saveable, so it survives this item leaving composition.
 */
@Composable
private fun PastUnidentifiedCandidates(
    pastCandidates: List<AssignmentCandidate>,
    saving: Boolean,
    onAssign: (String) -> Unit,
    onExclude: (String) -> Unit,
    onRelated: (AssignmentCandidate) -> Unit,
) {
    var pastExpanded by rememberSaveable { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(
            onClick = { pastExpanded = !pastExpanded },
            modifier = Modifier.testTag("past-candidates-toggle"),
        ) {
            // The count covers the whole past list, even while it is collapsed.
            Text(
                text = "과거 미확인 후보 ${pastCandidates.size}건 · " +
                    if (pastExpanded) "접기" else "보기",
            )
        }
        if (pastExpanded) {
            Text(
                text = "6시간 넘게 새 관측이 없고 오더·경로·금액 근거가 부족한 후보입니다. " +
                    "삭제하지 않았으며 개별 확인할 수 있습니다.",
                style = MaterialTheme.typography.bodySmall,
            )
            pastCandidates.forEach { candidate ->
                AssignmentCandidateCard(
                    candidate,
                    CandidateReviewPolicy.related(candidate, pastCandidates).size,
                    saving,
                    { onAssign(candidate.id) },
                    { onRelated(candidate) },
                    { onExclude(candidate.id) },
                )
            }
        }
    }
}

/**
 * Shows the business-day range from LedgerBusinessDay.rangeLabel and arrows that only call back;
 * the caller moves the date and passes the new day in.
 */
@Composable
private fun LedgerDateHeader(day: String, onPreviousDay: () -> Unit, onNextDay: () -> Unit) {
    Column {
        Text(
            text = "자동 가계부",
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = LedgerBusinessDay.rangeLabel(day),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = "새벽 완료는 전날 업무일에 표시됩니다. 실제 완료시각·전체 기록은 그대로입니다.",
            style = MaterialTheme.typography.bodySmall,
        )
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            IconButton(
                onClick = onPreviousDay,
                modifier = Modifier.testTag("ledger-previous-date"),
                content = ComposableSingletonsRealLedgerContent.previousDateIcon,
            )
            Text(
                text = "$day 업무일",
                modifier = Modifier.padding(top = 12.dp).testTag("ledger-selected-date"),
                style = MaterialTheme.typography.titleLarge,
            )
            IconButton(
                onClick = onNextDay,
                modifier = Modifier.testTag("ledger-next-date"),
                content = ComposableSingletonsRealLedgerContent.nextDateIcon,
            )
        }
    }
}

/**
 * Preset chips and the direct-input dialog both send a full LedgerTargets through onTargets with
 * only daily or monthly changed. Both follow targetsEnabled, while sharing stays enabled.
 */
@Composable
private fun LedgerOverviewPanel(
    overview: LedgerOverview?,
    status: String,
    targets: LedgerTargets,
    targetsEnabled: Boolean,
    onTargets: (LedgerTargets) -> Unit,
    onShare: () -> Unit,
) {
    // Which target the direct-input dialog edits: "daily", "monthly" or none.
    var directInput by remember { mutableStateOf<String?>(null) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LedgerOverviewPanels(overview, status, targets)
        // The chip item builders receive the presets and the current targets; each LazyRow draws
        // one chip per preset index.
        val daily = DailyTargetChipItem(LedgerTargets.dailyPresets, targets, onTargets, targetsEnabled)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { items(LedgerTargets.dailyPresets.size) { daily(this, it) } }
        val monthly = MonthlyTargetChipItem(LedgerTargets.monthlyPresets, targets, onTargets, targetsEnabled)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { items(LedgerTargets.monthlyPresets.size) { monthly(this, it) } }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton({ directInput = "daily" }, enabled = targetsEnabled, modifier = Modifier.testTag("ledger-daily-target-input"), content = dailyGoalDirectInputText)
            TextButton({ directInput = "monthly" }, enabled = targetsEnabled, modifier = Modifier.testTag("ledger-monthly-target-input"), content = monthlyGoalDirectInputText)
        }
        OutlinedButton(onShare, modifier = Modifier.fillMaxWidth().testTag("ledger-share"), content = shareOutlinedButtonText)
    }
    // text is remembered per kind, so switching between daily and monthly starts with an empty
    // field.
    directInput?.let { kind ->
        var text by remember(kind) { mutableStateOf("") }
        // LedgerTargets.parse refuses anything but 1 to 1,000,000,000 in plain digits, and the
        // dialog then stays open.
        val amount = LedgerTargets.parse(text)
        // Save writes the parsed amount into the chosen target and closes the dialog. The field
        // shows an error only once it holds text that does not parse, such as "12a", never while
        // empty.
        AlertDialog(
            onDismissRequest = { directInput = null },
            confirmButton = {
                TextButton(
                    { amount?.let { onTargets(if (kind == "daily") targets.copy(daily = it) else targets.copy(monthly = it)); directInput = null } },
                    enabled = amount != null && targetsEnabled,
                    modifier = Modifier.testTag("ledger-target-save"),
                    content = saveGoalText,
                )
            },
            dismissButton = { TextButton({ directInput = null }, content = cancelText) },
            text = {
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    label = goalAmountLabel,
                    supportingText = goalAmountHint,
                    isError = text.isNotEmpty() && amount == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    modifier = Modifier.testTag("ledger-target-field"),
                )
            },
        )
    }
}

/**
 * The count covers all entries of the day, whether the list is collapsed or not.
 */
@Composable
private fun SavedLedgerHeader(count: Int, collapsed: Boolean, onToggle: () -> Unit) {
    TextButton(onToggle, modifier = Modifier.fillMaxWidth().testTag("ledger-saved-header")) {
        Text("저장된 운행 ${count}건 · " + if (collapsed) "펼치기" else "접기")
    }
}

// Draws a ledger entry card: a flow of summary labels, the amount lines, an optional duplicate
// warning, a divider, and the edit and confirm buttons.
@Composable
private fun RealLedgerRow(entry: LedgerEntry, onEdit: () -> Unit, onConfirm: () -> Unit) {
    // isConfirmed drives the card background, the border width and color, the chip icon and the
    // confirm button.
    val confirmed = entry.status.isConfirmed
    // Exhaustive over the statuses, so a new status needs its own label here before the code will
    // build.
    val statusLabel = when (entry.status) {
        LedgerEntryStatus.DETECTED -> "미확정 · 자동감지"
        LedgerEntryStatus.CONFIRMED -> "확정됨 ✓"
        LedgerEntryStatus.MANUAL_DRAFT -> "직접입력 초안"
        LedgerEntryStatus.MANUAL_CONFIRMED -> "확정됨 ✓ · 직접입력"
        LedgerEntryStatus.VOIDED -> "합계 제외"
    }
    val colors = CardDefaults.outlinedCardColors(
        containerColor = if (confirmed) Color(0xFFFFFDF7) else MaterialTheme.colorScheme.surface
    )
    Card(
        modifier = Modifier.fillMaxWidth().testTag("ledger-entry-${entry.id}"),
        colors = colors,
        border = BorderStroke(if (confirmed) 2.dp else 1.dp, if (confirmed) Color(0xFFB8895D) else MaterialTheme.colorScheme.outline)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            FlowRow(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    "${entry.sourceApp.label()} · ${entry.callType.label()} · ${LedgerDatePolicy.at(entry.completedAt)} ${clock(entry.completedAt)} 완료",
                    fontWeight = FontWeight.SemiBold
                )
                // LedgerBusinessDay.at can place the entry on a different day than the completion
                // date above, as the date header explains for early-morning completions.
                Text("${LedgerBusinessDay.at(entry.completedAt)} 업무일", style = MaterialTheme.typography.bodySmall)
                // onClick is empty, so the chip only shows the status.
                AssistChip(
                    onClick = {},
                    label = { Text(statusLabel) },
                    leadingIcon = { Icon(if (confirmed) Icons.Outlined.CheckCircle else Icons.Outlined.WarningAmber, null) },
                )
            }
            Text(route(entry.departureSummary, entry.destinationSummary))
            Text("표시 ${nullableMoney(entry.displayedAmount)} · 매출 ${nullableMoney(entry.grossAmount)}")
            Text("수수료 ${nullableMoney(entry.feeAmount)} · 순익 ${nullableMoney(entry.netAmount)}")
            // Only the presence of potentialDuplicate matters here; its value is not shown.
            if (entry.potentialDuplicate != null) {
                Text("비슷한 자동감지/직접입력 콜이 있습니다. 두 항목을 확인해주세요.", color = MaterialTheme.colorScheme.error)
            }
            HorizontalDivider()
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // A voided entry can no longer be opened.
                OutlinedButton(onClick = onEdit, enabled = entry.status != LedgerEntryStatus.VOIDED, modifier = Modifier.weight(1f).testTag("edit-ledger-${entry.id}"), content = ComposableSingletonsRealLedgerContent.editButtonContent)
                // Confirming is off for confirmed and voided entries, so a row can be confirmed
                // only once from here.
                FilledTonalButton(
                    onClick = onConfirm,
                    enabled = !confirmed && entry.status != LedgerEntryStatus.VOIDED,
                    modifier = Modifier.weight(1f).testTag("confirm-ledger-${entry.id}")
                ) {
                    Icon(Icons.Outlined.CheckCircle, null)
                    Spacer(Modifier.width(4.dp))
                    Text(if (confirmed) "확정됨" else "확정하기")
                }
            }
        }
    }
}

/**
 * Form for creating or editing a ledger draft. It rebuilds the preview from the field states on
 * every recomposition and hands a valid draft to onSave.
 */
@Composable
private fun LedgerDraftForm(
    title: String,
    showActions: Boolean = true,
    lockSource: Boolean = false,
    saveAllowed: Boolean = true,
    header: @Composable () -> Unit = {},
    draft: LedgerEditDraft,
    dateText: String,
    enabled: Boolean,
    saveLabel: String,
    manualSource: Boolean,
    onDismiss: () -> Unit,
    onSave: (LedgerEditDraft) -> Unit,
    extraContent: @Composable () -> Unit,
) {
    // Every field state is reset whenever a different draft is shown.
    val dateState = remember(draft) { mutableStateOf(dateText) }
    val sourceAppState = remember(draft) { mutableStateOf(draft.sourceApp) }
    val typeState = remember(draft) { mutableStateOf(draft.callType) }
    // Not keyed by draft, so the label stays the same when a different draft is shown.
    val timeLabelState = remember { mutableStateOf("완료 시간") }
    val timeState = remember(draft) { mutableStateOf(clock(draft.completedAt)) }
    val amountState = remember(draft) { displayedAmountState(draft) }
    val salesState = remember(draft) { grossAmountState(draft) }
    val feeState = remember(draft) { feeAmountState(draft) }
    val profitState = remember(draft) { netAmountState(draft) }
    val departureState = remember(draft) { departureSummaryState(draft) }
    val destinationState = remember(draft) { destinationSummaryState(draft) }
    // Combines the date and time text with the draft's completion time. When this returns null,
    // the preview is null, inputValid is false and Save stays disabled.
    val editedAt = LedgerDatePolicy.editedTime(dateState.value, timeState.value, draft.completedAt)
    val displayed = amountState.value.parseAmount()
    // For TMAP and KAKAO the displayed amount is the net the user confirmed.
    val pointApp = sourceAppState.value in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO)
    // Example: for KAKAO with displayed "15000", the net becomes 15000 whatever the profit field
    // holds. For LOGI the net is the profit field, or null when it is blank.
    val confirmedProfit = if (pointApp) displayed else profitState.value.parseAmount()
    // Changing the source app sets the variant to UNKNOWN. Switching back restores the stored
    // variant, because the check compares with the original draft.
    val preview = editedAt?.let { completed ->
        LedgerEditDraft(
            sourceApp = sourceAppState.value,
            variant = if (sourceAppState.value == draft.sourceApp) draft.variant else "UNKNOWN",
            completedAt = completed,
            callType = typeState.value,
            displayedAmount = displayed,
            grossAmount = salesState.value.parseAmount(),
            feeAmount = feeState.value.parseAmount(),
            netAmount = confirmedProfit,
            departureSummary = departureState.value.trim().ifEmpty { null },
            destinationSummary = destinationState.value.trim().ifEmpty { null },
        )
    }
    // A manual record also needs its displayed amount.
    val inputValid = preview?.valid() == true && (!manualSource || displayed != null)
    LazyColumn(
        modifier = Modifier.fillMaxWidth().imePadding().testTag("ledger-draft-form"),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { Text(title, style = MaterialTheme.typography.titleLarge) }
        item { header() }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                LedgerSourceApp.entries.forEach { app ->
                    FilterChip(selected = sourceAppState.value == app, onClick = { sourceAppState.value = app }, label = { Text(app.label()) }, enabled = enabled && !lockSource)
                }
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                LedgerEntryCallType.entries.forEach { type ->
                    FilterChip(selected = typeState.value == type, onClick = { typeState.value = type }, label = { Text(type.label()) }, enabled = enabled)
                }
            }
        }
        // The date is cut to 10 characters, the length of a yyyy-MM-dd date.
        item { OutlinedTextField(dateState.value, { dateState.value = it.take(10) }, Modifier.fillMaxWidth(), enabled = enabled, label = ComposableSingletonsRealLedgerContent.completedDateLabel, singleLine = true) }
        item { OutlinedTextField(departureState.value, { departureState.value = it }, Modifier.fillMaxWidth(), enabled = enabled, label = ComposableSingletonsRealLedgerContent.departureSummaryLabel, singleLine = true) }
        item { OutlinedTextField(destinationState.value, { destinationState.value = it }, Modifier.fillMaxWidth(), enabled = enabled, label = ComposableSingletonsRealLedgerContent.destinationSummaryLabel, singleLine = true) }
        if (pointApp) item(content = ComposableSingletonsRealLedgerContent.netIncomeNotice)
        // The error item shows whenever the preview is invalid, including when the date or time
        // cannot be read.
        if (!inputValid) item(content = ComposableSingletonsRealLedgerContent.invalidAmountsError)
        // Save needs both the caller's permission and visible actions, so during a review the Save
        // button stays on screen but disabled.
        ledgerDraftFormItems(
            timeLabelState, timeState, amountState, salesState, feeState, profitState, sourceAppState,
            confirmedProfit, enabled, saveAllowed && showActions, inputValid, preview, saveLabel,
            extraContent, onDismiss, onSave,
        )
    }
}

/**
 * Opens the manual or candidate sheet. The checkbox and chip states are keyed by the candidate's
 * request id, so opening another candidate resets them, while rotation keeps them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ManualLedgerEditor(
    draft: ManualLedgerDraft?,
    selectedDate: String,
    review: ManualSaveReview?,
    onEditSaved: () -> Unit,
    onKeepSaved: () -> Unit,
    message: String?,
    onDismiss: () -> Unit,
    onSubmit: (ManualLedgerDraft) -> Unit,
    enabled: Boolean,
) {
    val openedAt = rememberManualEditorOpenedAt()
    val draftId = rememberManualDraftId()
    // The sheet callbacks are created once, so they read enabled and review through these live
    // states.
    val dismissAllowed = rememberUpdatedState(enabled)
    val reviewState = rememberUpdatedState(review)
    // Plain remember state, so the exit dialog closes if the editor is recreated.
    val showReviewExitConfirm = remember { mutableStateOf(false) }
    val reviewCompleted = rememberSaveable(draft?.clientRequestId) { mutableStateOf(false) }
    val declared = draft?.paymentContext
    val unit = rememberSaveable(draft?.clientRequestId) { mutableStateOf(declared?.unit ?: "원") }
    val payment = rememberSaveable(draft?.clientRequestId) { mutableStateOf(declared?.payment ?: "UNKNOWN") }
    val meaning = rememberSaveable(draft?.clientRequestId) { mutableStateOf(declared?.meaning ?: "UNKNOWN") }
    // Rebuilt on each recomposition from the three chip states, so a submit always carries the
    // current choices.
    val paymentContext = ManualPaymentContext(unit.value, meaning.value, payment.value)
    // Only a declared candidate needs the payment facts; a saved amount must then be a net paid in
    // a known way.
    val paymentFactsConfirmed = declared == null || (meaning.value == "NET" && payment.value != "UNKNOWN")
    // A manual entry opened on a past day suggests that day at the current time.
    val now = if (LedgerBusinessDay.at(openedAt) == selectedDate) openedAt else LedgerDatePolicy.editedTime(selectedDate, clock(openedAt), openedAt) ?: openedAt
    // confirmManualSheetChange gets the states rather than values, so the remembered lambda sees
    // the current review and enabled flag.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { confirmManualSheetChange(reviewState, dismissAllowed, showReviewExitConfirm, it) },
    )
    // During a review, back and outside taps open the exit dialog even while saving, while the
    // swipe path opens it only when enabled.
    ModalBottomSheet(
        onDismissRequest = { if (review != null) showReviewExitConfirm.value = true else dismissManualEditor(onDismiss, dismissAllowed) },
        sheetState = sheetState,
    ) {
        // The review cancel action opens the exit dialog instead of discarding at once; the edit
        // action goes straight to onEditSaved.
        ManualLedgerEditorSheet(
            draft, paymentFactsConfirmed, review, now, enabled, onDismiss, onSubmit, draftId, paymentContext,
            reviewCompleted, declared != null, unit, payment, meaning, message.orEmpty(),
            { showReviewExitConfirm.value = true }, onEditSaved,
        )
    }
    if (showReviewExitConfirm.value) {
        // Keep closes the dialog before calling onKeepSaved; dismissing the dialog leaves the
        // sheet and its review open.
        AlertDialog(
            onDismissRequest = { showReviewExitConfirm.value = false },
            confirmButton = { TextButton({ showReviewExitConfirm.value = false; onKeepSaved() }, content = ComposableSingletonsRealLedgerContent.keepSavedButtonLabel) },
            dismissButton = { ManualCancelButton(showReviewExitConfirm) },
            title = ComposableSingletonsRealLedgerContent.discardChangesTitle,
            text = ComposableSingletonsRealLedgerContent.discardChangesText,
        )
    }
}

/**
 * Shows the candidate facts, the state text from CandidateReviewPolicy.state and any storageBlock
 * in the error color, then buttons that are disabled while saving. The similar-records button
 * appears only when relatedCount is above zero.
 */
@Composable
internal fun AssignmentCandidateCard(
    candidate: AssignmentCandidate,
    relatedCount: Int,
    saving: Boolean,
    onClick: () -> Unit,
    onDuplicateCheckChange: () -> Unit,
    onExclude: () -> Unit,
) {
    Card(Modifier.fillMaxWidth().testTag("candidate-${candidate.id}")) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            CandidateFacts(candidate)
            Text(CandidateReviewPolicy.state(candidate), color = MaterialTheme.colorScheme.primary)
            candidate.storageBlock?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                TextButton(onClick, enabled = !saving, modifier = Modifier.testTag("open-candidate-${candidate.id}")) { ComposableSingletonsAssignmentCandidateCards.reviewDetectedLabel() }
                if (relatedCount > 0) TextButton(onDuplicateCheckChange, enabled = !saving) { ComposableSingletonsAssignmentCandidateCards.checkSimilarRecordsLabel() }
                // Only an untouched candidate can be excluded.
                if (candidate.state == CandidateState.NEEDS_COMPLETION && candidate.submitted == null) {
                    TextButton(onExclude, enabled = !saving, modifier = Modifier.testTag("exclude-candidate-${candidate.id}"), content = ComposableSingletonsAssignmentCandidateCards.excludeButtonLabel)
                }
            }
        }
    }
}

@Composable
internal fun CandidateFacts(candidate: AssignmentCandidate) {
    // Example: amount 15000 with unit "P" shows "15,000P", and a null amount shows "미확인". Payment
    // and meaning print their enum names.
    Text("${candidate.sourceApp.label()} · ${candidate.variant.takeIf { it != "UNKNOWN" } ?: "미확인"} · ${LedgerDatePolicy.at(candidate.lastSeen)} ${clock(candidate.lastSeen)} 관측", fontWeight = FontWeight.SemiBold)
    Text(route(candidate.departure, candidate.destination))
    Text("표시 ${candidate.amount?.let { "%,d%s".format(Locale.KOREA, it, candidate.unit) } ?: "미확인"} · 결제 ${candidate.payment.name} · 의미 ${candidate.meaning.name}", style = MaterialTheme.typography.bodySmall)
    candidate.locationNotice?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
}

/**
 * Lists candidates that may be the same ride. Choosing one and linking excludes the shown
 * candidate and continues with the chosen one.
 */
@Composable
private fun CandidateRelatedDialog(
    candidate: AssignmentCandidate,
    related: List<CandidateReviewPolicy.Related>,
    saving: Boolean,
    onDismiss: () -> Unit,
    onReuse: (String, String) -> Unit,
) {
    // Keyed by the candidate id, so opening the dialog for another candidate clears an earlier
    // choice.
    val linking = remember(candidate.id) { mutableStateOf<AssignmentCandidate?>(null) }
    // The rows built here write the chosen candidate into linking, which makes the link button
    // appear.
    val rows = CandidateRelatedItem(related, linking, saving)
    // The link button exists only after a choice. It sends the shown candidate's id first and the
    // chosen one's second, and stays disabled while saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            linking.value?.let { chosen ->
                TextButton({ onReuse(candidate.id, chosen.id) }, enabled = !saving, content = ComposableSingletonsAssignmentCandidateCards.linkSameTripButtonLabel)
            }
        },
        dismissButton = { TextButton(onDismiss, content = ComposableSingletonsAssignmentCandidateCards.closeButtonLabel) },
        title = ComposableSingletonsAssignmentCandidateCards.sameTripQuestionTitle,
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item { CandidateFacts(candidate) }
                item(content = ComposableSingletonsAssignmentCandidateCards.notSameTripNotice)
                items(related.size) { rows(this, it) }
            }
        },
    )
}

/**
 * Won with grouping, e.g. 12000 gives "12,000원".
 */
internal fun money(value: Long): String = "%,d원".format(Locale.KOREA, value)

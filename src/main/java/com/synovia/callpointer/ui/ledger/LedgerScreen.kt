@file:OptIn(androidx.compose.foundation.layout.ExperimentalLayoutApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.synovia.callpointer.ui.ledger

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.domain.ledger.CompletedCall
import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerPeriod
import com.synovia.callpointer.domain.ledger.PeriodFeedback
import com.synovia.callpointer.ui.plaza.JournalNavigation

/**
 * The LEDGER tab: 실제 운행 shows the server ledger, 샘플 / AI 테스트 the sample calls and their
 * AI feedback. The share button asks the plaza to open a journal draft.
 */
@Composable
fun LedgerScreen(
    viewModel: LedgerViewModel,
    modifier: Modifier = Modifier,
    trialControls: @Composable () -> Unit = {}
) {
    var sample by rememberSaveable { mutableStateOf(false) }
    // Each time the tab is shown the selected business day and the overview are reloaded.
    LaunchedEffect(viewModel) { viewModel.refreshLedger() }
    Column(modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = if (sample) 1 else 0) {
            Tab(selected = !sample, onClick = { sample = false }, text = actualRunLabel, modifier = Modifier.testTag("ledger-tab-real"))
            Tab(selected = sample, onClick = { sample = true }, text = sampleAiTestTitle, modifier = Modifier.testTag("ledger-tab-sample"))
        }
        if (sample) SampleLedgerContent(viewModel) else RealLedgerTab(viewModel, trialControls)
    }
}

@Composable
private fun RealLedgerTab(viewModel: LedgerViewModel, trialControls: @Composable () -> Unit) {
    val entries by viewModel.entries.collectAsState()
    val selectedDate by viewModel.selectedDate.collectAsState()
    val totals by viewModel.totals.collectAsState()
    val overview by viewModel.overview.collectAsState()
    val overviewStatus by viewModel.overviewStatus.collectAsState()
    val targets by viewModel.targets.collectAsState()
    val loaded by viewModel.loaded.collectAsState()
    val status by viewModel.status.collectAsState()
    val message by viewModel.message.collectAsState()
    val saving by viewModel.saving.collectAsState()
    val editingEntryId by viewModel.editingEntryId.collectAsState()
    val manualEditorOpen by viewModel.manualEditorOpen.collectAsState()
    val editorEntry by viewModel.editorEntry.collectAsState()
    val editorDraft by viewModel.editorDraft.collectAsState()
    val manualReview by viewModel.manualReview.collectAsState()
    val candidates by viewModel.assignmentCandidates.collectAsState()
    val captureEnabled by viewModel.assignmentCaptureEnabled.collectAsState()
    val candidateDraft by viewModel.candidateDraft.collectAsState()
    RealLedgerContent(
        entries, selectedDate, totals, overview, overviewStatus, targets, loaded && !saving, status, message,
        saving, viewModel::previousDate, viewModel::nextDate, viewModel::refreshLedger, viewModel::saveTargets,
        { JournalNavigation.requested.value = true }, viewModel::edit,
        { viewModel.confirm(it.id, it.revision) }, viewModel::addManual, { viewModel.void_(it.id, it.revision) },
        editingEntryId, manualEditorOpen, viewModel::openEditor, viewModel::closeEditor,
        viewModel::openManualEditor, viewModel::closeManualEditor,
        editorEntry = editorEntry, editorDraft = editorDraft, manualReview = manualReview,
        onEditManualSaved = viewModel::editManualSaved, onKeepManualSaved = viewModel::keepManualSaved,
        candidates = candidates, captureEnabled = captureEnabled, onCapture = viewModel::changeAssignmentCapture,
        onCandidate = viewModel::openCandidate, onExcludeCandidate = viewModel::excludeCandidate,
        candidateDraft = candidateDraft, onReuseCandidate = viewModel::reuseCandidate, trialControls = trialControls
    )
}

@Composable
private fun SampleLedgerContent(viewModel: LedgerViewModel) {
    val calls by viewModel.calls.collectAsState()
    val tone by viewModel.tone.collectAsState()
    val feedback by viewModel.feedback.collectAsState()
    val saving by viewModel.saving.collectAsState()
    var editing by remember { mutableStateOf<CompletedCall?>(null) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("sample-ledger-list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(content = sampleNoticeText)
        items(calls, key = { it.id }) { call ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text("${call.sourceApp} · ${call.callType.label} · ${call.departure} → ${call.destination}")
                    Text("총매출 ${money(call.grossRevenue)} · 수수료 ${money(call.feeAmount)} · 순익 ${money(call.netRevenue)}")
                    TextButton({ editing = call }, modifier = Modifier.testTag("sample-edit-${call.id}")) { Text("수정") }
                }
            }
        }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                FeedbackTone.entries.forEach { value ->
                    FilterChip(selected = tone == value, onClick = { viewModel.selectTone(value) }, label = { Text(value.label) }, enabled = !saving && !feedback.loading, modifier = Modifier.testTag("tone-${value.name}"))
                }
            }
        }
        item {
            Button(viewModel::analyze, enabled = !saving && !feedback.loading, modifier = Modifier.fillMaxWidth().testTag("ledger-analyze")) {
                Text(if (feedback.loading) "AI 피드백 요청 중" else "AI 피드백 받기")
            }
        }
        feedback.error?.let { error -> item { Text(error.message, color = MaterialTheme.colorScheme.error) } }
        feedback.result?.let { result ->
            item { PeriodFeedbackCard(LedgerPeriod.DAILY, result.daily) }
            item { PeriodFeedbackCard(LedgerPeriod.WEEKLY, result.weekly) }
            item { PeriodFeedbackCard(LedgerPeriod.MONTHLY, result.monthly) }
        }
    }
    editing?.let { call -> SampleCallEditor(call, { editing = null }) { viewModel.edit(it); editing = null } }
}

@Composable
private fun PeriodFeedbackCard(period: LedgerPeriod, value: PeriodFeedback) {
    Card(Modifier.fillMaxWidth().testTag("feedback-${period.name}")) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("${period.label} 피드백", style = MaterialTheme.typography.titleMedium)
            val feedback = value.feedback
            if (!value.available || feedback == null) {
                Text(value.unavailableReason ?: "피드백 없음")
            } else {
                Text(feedback.summary)
                Text(feedback.goalAssessment, style = MaterialTheme.typography.bodySmall)
                feedback.strengths.forEach { Text("· $it") }
                feedback.cautions.forEach { Text("! $it") }
                feedback.nextActions.forEach { Text("→ $it") }
            }
        }
    }
}

/**
 * Edits one sample in memory. Net follows gross minus fee; an invalid call is not applied.
 */
@Composable
private fun SampleCallEditor(call: CompletedCall, onDismiss: () -> Unit, onSave: (CompletedCall) -> Unit) {
    var gross by remember(call) { mutableStateOf(call.grossRevenue.toString()) }
    var fee by remember(call) { mutableStateOf(call.feeAmount.toString()) }
    var memo by remember(call) { mutableStateOf(call.memo) }
    val grossValue = gross.toLongOrNull()
    val feeValue = fee.toLongOrNull()
    val edited = if (grossValue != null && feeValue != null) {
        call.copy(displayedAmount = grossValue, grossRevenue = grossValue, feeAmount = feeValue, netRevenue = grossValue - feeValue, memo = memo)
    } else null
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton({ edited?.let(onSave) }, enabled = edited?.valid() == true, modifier = Modifier.testTag("sample-save"), content = saveSampleText) },
        dismissButton = { TextButton(onDismiss, content = cancelText) },
        text = {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item(content = sampleDetailTitle)
                item { OutlinedTextField(gross, { gross = it.filter(Char::isDigit) }, label = totalSalesLabel, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.testTag("sample-gross")) }
                item { OutlinedTextField(fee, { fee = it.filter(Char::isDigit) }, label = feeLabel, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)) }
                item { OutlinedTextField(memo, { memo = it }, label = memoLabel) }
                item(content = memoryOnlyNotice)
            }
        }
    )
}


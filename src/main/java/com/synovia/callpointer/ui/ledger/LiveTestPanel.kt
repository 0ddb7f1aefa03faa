/*
 * Renders the control card for an isolated reading-test session, and full-screen dialogs for its
 * results, from the state held by LiveTestRuntime. Both composables collect
 * LiveTestRuntime.revision and fetch the engine again only when that counter changes, so runtime
 * actions such as start, stop, extend, resume and delete reach the screen through revision.
 * Actions that may throw go through a local wrapper that shows the exception message as error
 * text. LiveTestResults, opened from the panel, shows either a step-by-step breakdown of each
 * observation or the test ledger bound to LiveTestRuntime.viewModel, along with a preview dialog
 * for the company review card.
 */
package com.synovia.callpointer.ui.ledger

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerTargets
import com.synovia.callpointer.domain.trip.Company
import com.synovia.callpointer.domain.trip.CompanyReviewState
import com.synovia.callpointer.domain.trip.CompanyReviewSummary
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.signal.CompletionReviewPanel
import com.synovia.callpointer.signal.SupportedCallApp
import com.synovia.callpointer.ui.trip.AssignedOverlayShell
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun LiveTestPanel() {
    // Read as State so that each change of value recomposes the panel and keys the engine lookup
    // below.
    val revision = LiveTestRuntime.revision.collectAsState()
    val context = LocalContext.current
    // The default target is a fixed package name and is not checked for installation; only the
    // buttons below are disabled for apps that are not installed.
    var target by remember { mutableStateOf("com.kakao.wheel.driver") }
    var readOnly by remember { mutableStateOf(false) }
    var consent by remember { mutableStateOf(false) }
    var shareReview by remember { mutableStateOf(false) }
    var sessionResults by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    // Stores the thrown message, or an empty string on success, so a successful action clears the
    // previous error; a throwable with a null message also shows nothing.
    fun act(block: () -> Unit) { error = runCatching(block).exceptionOrNull()?.message.orEmpty() }
    // Fetched again only when revision.value changes, so the engine shown is whatever
    // LiveTestRuntime held at the last revision bump.
    val engine = remember(revision.value) { LiveTestRuntime.engine }
    Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
        Text("앱별 판독 시험 · 로컬 격리", style = MaterialTheme.typography.titleMedium)
        Text(if (LiveTestFence.blocked) "시험 격리 유지: 실제 저장·서버 통신 차단" else "정상 업무 모드")
        Text("시험모드에서 관측한 콜은 실제 장부에 자동 반영되지 않습니다. 외부 업무 앱의 배차는 격리되지 않습니다.")
        // The setup controls appear only when there is no engine or the current engine is
        // inactive.
        if (engine == null || !engine.active) {
            // UNKNOWN is skipped, and an app with several package names gets one selection button
            // per package.
            SupportedCallApp.entries.filterNot { it == SupportedCallApp.UNKNOWN }.forEach { app ->
                app.packageNames.forEach { packageName ->
                    val installed = remember(packageName) { context.packageManager.getLaunchIntentForPackage(packageName) != null }
                    TextButton(onClick = { target = packageName }, enabled = installed) {
                        val marker = if (target == packageName) "● " else ""
                        // A package "a.b.driver" is shown as "driver"; a package that is not
                        // installed gets the not-installed label appended, and the selected
                        // package gets a dot marker.
                        Text(marker + app.displayName + " · " + packageName.substringAfterLast('.') + " " + if (installed) "" else "미설치/진입점 없음")
                    }
                }
            }
            Row { Checkbox(checked = readOnly, onCheckedChange = { readOnly = it }); Text("현재 운행·완료 저장·재전송이 없습니다") }
            Row { Checkbox(checked = consent, onCheckedChange = { consent = it }); Text("로컬 시험에 동의합니다. 실제 입력은 메모리에서 판독하며, 정제된 관련 노드만 최대60회·256KB·24시간 보관합니다. 검토 입력/시험 장부는 메모리 전용입니다.") }
            // Enabled only when both checkboxes are ticked, and both flags are also passed to
            // start.
            Button(onClick = { act { LiveTestRuntime.start(target, readOnly, consent) } }, enabled = readOnly && consent) { Text("판독 시험 시작") }
        }
        // Shows only the first 8 characters of the session id, with the start time and
        // automatic-stop time.
        engine?.let { Text("세션 ${it.id.take(8)} (오더 ID 아님)"); Text("시작 ${time(it.started)} / 자동 중지 ${time(it.expires)}") }
        Row {
            // Stop and extend appear only while the session is active; extend runs through act, so
            // a refused extension shows as error text.
            if (engine?.active == true) { TextButton(onClick = { LiveTestRuntime.stop() }) { Text("중지") }; TextButton(onClick = { act { LiveTestRuntime.extend() } }) { Text("정확히 1시간 연장") } }
            TextButton(onClick = { sessionResults = true }) { Text("세션 결과") }
        }
        // Shown while the fence still blocks and no session is active.
        if (LiveTestFence.blocked && engine?.active != true) Button(onClick = { act { LiveTestRuntime.resume() } }) { Text("차단 확인 후 안전 재개") }
        Row { TextButton(onClick = { shareReview = true }) { Text("정제 결과 공유") }; TextButton(onClick = { act { LiveTestRuntime.delete() } }) { Text("세션 삭제") } }
        // Each count falls back to 0 when there is no engine; the revision number is printed so
        // refreshes can be seen.
        Text("${engine?.observations?.size ?: 0}개 관측 · ${engine?.memory?.rows?.size ?: 0}개 시험 후보 · ${engine?.ledger?.rows?.size ?: 0}개 격리 장부 · ${revision.value}")
        if (error.isNotEmpty()) Text(error)
        // The runtime's own error status is shown below the local error from act.
        if (LiveTestRuntime.errorStatus.isNotEmpty()) Text(LiveTestRuntime.errorStatus)
    } }
    if (sessionResults) {
        // usePlatformDefaultWidth = false lets the dialog fill the screen, and weight(1f) gives
        // the results all the height left below the close button.
        Dialog(onDismissRequest = { sessionResults = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.fillMaxSize()) { Column {
                TextButton(onClick = { sessionResults = false }) { Text("닫기") }
                LiveTestResults(Modifier.weight(1f))
            } }
        }
    }
    if (shareReview) {
        // Confirming wraps LiveTestRuntime.reviewedShare() in an ACTION_SEND text/plain chooser
        // and then closes the dialog.
        AlertDialog(
            onDismissRequest = { shareReview = false },
            title = { Text("정제 결과 공유 전 검토") },
            text = { Text("파일명·암호·장부금액·서버 동기화값을 제외한 관측값, 규칙, 후보 경로, 사용자 타이밍만 공유됩니다. 명시적 동의는 시작 시 받았습니다.") },
            confirmButton = { TextButton(onClick = { context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, LiveTestRuntime.reviewedShare()), "정제 시험 결과 공유")); shareReview = false }) { Text("이해하고 공유") } },
            dismissButton = { TextButton(onClick = { shareReview = false }) { Text("취소") } })
    }
}

@Composable
private fun LiveTestResults(modifier: Modifier = Modifier) {
    val revision = LiveTestRuntime.revision.collectAsState()
    val viewModel = LiveTestRuntime.viewModel
    // Same revision-keyed engine lookup as in LiveTestPanel, so this view refreshes on the same
    // bumps.
    val engine = remember(revision.value) { LiveTestRuntime.engine }
    // false shows the observation breakdown and true shows the test ledger; each toggle also asks
    // the view model to refresh the ledger.
    var showReal by remember { mutableStateOf(false) }
    Column(modifier) {
        Text("시험 기록: 실제 장부에 반영되지 않음")
        TextButton(onClick = { showReal = !showReal; viewModel?.refreshLedger() }) { Text(if (showReal) "단계별 판독 결과" else "시험 후보 · 제품 검토 폼") }
        if (viewModel != null && engine != null) {
            // Remembered inside the null check, so the open state is dropped whenever the view
            // model or engine becomes null.
            var reviewFab by remember { mutableStateOf(false) }
            Text("완료 판독 ${engine.completionCount}건 · 시험 저장 ${engine.ledger.rows.size}건 · ${engine.completionStorageStatus}")
            TextButton(onClick = { reviewFab = true }) { Text("제품 검토 FAB 열기") }
            if (reviewFab) {
                Dialog(onDismissRequest = { reviewFab = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                    Surface(Modifier.fillMaxSize()) { Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                        Text("시험 데이터 · 운영 장부·공개 평가 미반영")
                        Text("앱 내부 제품 카드 미리보기 · 실제 업체 조회/외부 오버레이 검증 아님")
                        TextButton(onClick = { reviewFab = false }) { Text("닫기") }
                        // A synthetic company and a summary with a 4.0 rating from 1 review, used
                        // only to preview the card.
                        val preview = Company(1, "시험 업체 · 합성 평점", null)
                        val state = CompanyReviewState.Available(
                            CompanyReviewSummary(4.0, 1, "합성 화면 시험")
                        )
                        AssignedOverlayShell(preview, state, null, null, null, true, {})
                        // A local counter that shadows the outer revision; it is part of the key
                        // below, so each save rebuilds the review panel.
                        val revision = remember { mutableIntStateOf(0) }
                        Text("격리 평가 저장 ${engine.companyReviews.savedCount}건 · 갱신 ${revision.intValue}")
                        // Takes the first AUTO_DETECTED row in the iteration order of the ledger's
                        // rows map; manually entered rows never get the panel.
                        val fabEntry = engine.ledger.rows.values.firstOrNull { it.entrySource == LedgerEntrySource.AUTO_DETECTED }
                        if (fabEntry == null) {
                            Text("실제 완료 판독·시험 장부 연결 후 평가 패널 표시")
                        } else key(fabEntry.id, revision.intValue) {
                            val model = engine.companyReviews.draft(
                                fabEntry.id, fabEntry.variant, fabEntry.completedAt)
                            // onInput records the stars and draft text; onSave records them again,
                            // passes the save result to done, and then bumps the counter; onLater
                            // only closes the dialog.
                            AndroidView(
                                factory = { context ->
                                    CompletionReviewPanel(
                                        context, model,
                                        onInput = { stars, draft ->
                                            engine.companyReviews.input(fabEntry.id, stars, draft)
                                        },
                                        onSave = { stars, draft, done ->
                                            engine.companyReviews.input(fabEntry.id, stars, draft)
                                            done(engine.companyReviews.save(fabEntry.id))
                                            revision.intValue++
                                        },
                                        onLater = { reviewFab = false }
                                    )
                                },
                                modifier = Modifier.fillMaxWidth())
                        }
                    } }
                }
            }
            // The observation view is the default, shown until showReal is toggled.
            if (!showReal) {
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                    Text("관측 ${engine.observations.size} · 갱신 ${revision.value}")
                    engine.observations.forEach { observation ->
                        Card(Modifier.fillMaxWidth().padding(4.dp)) {
                            Column(Modifier.padding(8.dp)) {
                                // Each observation card shows stages one to five in order: capture
                                // metadata, clues, rule with extracted values, summary, and
                                // candidate with lifecycle.
                                Text("① ${time(observation.at)} ${observation.packageName} window=${observation.window} nodes=${observation.nodes} truncated=${observation.truncated} ${observation.event}")
                                Text("② ${observation.clues}"); Text("③ ${observation.rule}\n${observation.extracted}"); Text("④ ${observation.summary}")
                                Text("⑤ ${observation.candidate}\n완료계층: ${observation.lifecycle}")
                                // Keyed on observation.at, so the expanded state resets when a
                                // different observation takes this position in the list.
                                var evidence by remember(observation.at) { mutableStateOf(false) }
                                TextButton(onClick = { evidence = !evidence }) { Text("⑥ 정제 원문(사용자 화면 보기)") }
                                if (evidence) Text(observation.evidence.joinToString("\n"))
                            }
                        }
                    }
                }
            } else {
                // Every ledger flow is collected here so that RealLedgerContent recomposes on any
                // change.
                val entries by viewModel.entries.collectAsState()
                val totals by viewModel.totals.collectAsState()
                val saving by viewModel.saving.collectAsState()
                val liveMessage by viewModel.message.collectAsState()
                val candidates by viewModel.assignmentCandidates.collectAsState()
                val candidateDraft by viewModel.candidateDraft.collectAsState()
                val manualEditorOpen by viewModel.manualEditorOpen.collectAsState()
                val manualReview by viewModel.manualReview.collectAsState()
                val editingEntryId by viewModel.editingEntryId.collectAsState()
                val editorEntry by viewModel.editorEntry.collectAsState()
                val editorDraft by viewModel.editorDraft.collectAsState()
                val selectedDate by viewModel.selectedDate.collectAsState()
                Text("⑥ 격리 요청 ${engine.ledger.requests.size} · 응답/장부 ${engine.ledger.rows.size}. 수동 수정은 판독 성공이 아닙니다.")
                // Candidate ids are mapped to engine references and joined with the default ", "
                // separator.
                Text("시험 참조(실제 운행 ID 아님): ${candidates.joinToString { engine.candidateReference(it.id) }}")
                // Shows the reference for the candidate whose requestId matches the draft's
                // clientRequestId, and nothing when no candidate matches.
                candidateDraft?.let { draft ->
                    candidates.firstOrNull { it.requestId == draft.clientRequestId }?.let { candidate ->
                        Text("검토 중 시험 참조: ${engine.candidateReference(candidate.id)}")
                    }
                }
                // Only sets the test ledger's loseNextResponse flag; what happens on the next save
                // is up to the ledger.
                TextButton(onClick = { engine.ledger.loseNextResponse = true }) { Text("다음 저장에서 응답 유실") }
                // Runs the ledger UI with test-mode fixed arguments: a null slot, the isolation
                // label, default LedgerTargets, false and two no-op callbacks; confirm and void
                // pass the entry id together with its revision.
                RealLedgerContent(
                    entries, selectedDate, totals, null, "격리", LedgerTargets(), false, "시험 장부", liveMessage,
                    saving, viewModel::previousDate, viewModel::nextDate, viewModel::refreshLedger, {}, {}, viewModel::edit,
                    { viewModel.confirm(it.id, it.revision) }, viewModel::addManual, { viewModel.void_(it.id, it.revision) },
                    editingEntryId, manualEditorOpen, viewModel::openEditor, viewModel::closeEditor,
                    viewModel::openManualEditor, viewModel::closeManualEditor,
                    Modifier.weight(1f), editorEntry, editorDraft, manualReview, viewModel::editManualSaved,
                    viewModel::keepManualSaved, candidates, onCandidate = viewModel::openCandidate,
                    onExcludeCandidate = viewModel::excludeCandidate, candidateDraft = candidateDraft,
                    onReuseCandidate = viewModel::reuseCandidate
                )
            }
        } else Text("앱 재시작 후 시험 후보/입력은 복원하지 않습니다. 정제 자료는 공유 전 검토에서 확인하세요.")
    }
}

/**
 * Builds a new formatter on each call, in the device's default time zone; for example, a timestamp
 * at 14:05:09 local time formats as "14:05:09".
 */
private fun time(at: Long) = SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(Date(at))

/*
 * Builds a community view model keyed by owner and purpose, and provides the pieces for filing a
 * private problem report and for browsing or deleting past support reports. submitProblemReport
 * seeds a support draft only once, then sets a caller-owned MutableState flag. The editor
 * surface's close callback clears that flag. openSupportHistory sets a separate flag and requests
 * the history. SupportHistory collects the model's state and keeps its own pending-delete id,
 * which drives a confirmation dialog before a support_delete command is sent.
 */
package com.synovia.callpointer.ui.plaza

import android.os.Build
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.signal.CandidateDiagnosticTrail
import com.synovia.callpointer.signal.DispatchReadOnlyDiagnostic
import com.google.gson.JsonObject
import java.io.File
import androidx.compose.foundation.layout.RowScope

/**
 * Reading it without a provider yields 0L. Because it is static, providing a new value recomposes
 * the whole provided subtree, not only the readers.
 */
val LocalReportOwner = staticCompositionLocalOf<Long> { 0L }

private fun isReportOpen(state: MutableState<Boolean>): Boolean = state.value

@Composable
fun communityModel(owner: Long, purpose: String = "public"): CommunityViewModel {
    // The application context is used because the remembered factory and the view model capture it
    // and can outlive an Activity.
    val context = LocalContext.current.applicationContext
    // Each owner and purpose pair gets its own ViewModel entry. For example, owner 7 with the
    // default purpose gives "community-public-7", which is separate from "community-support-7".
    val key = "community-$purpose-$owner"
    // The factory is rebuilt only when context, owner or purpose change. viewModel returns an
    // instance already stored under the key without using the factory again.
    val factory = remember(context, owner, purpose) {
        viewModelFactory {
            initializer {
                CommunityViewModel(
                    RetrofitProvider.communityApi,
                    { TokenStorage(context).peekToken() },
                    CommunityDraftStore(File(context.noBackupFilesDir, "community-$purpose"), owner),
                    owner
                )
            }
        }
    }
    return viewModel(key = key, factory = factory)
}

// Currently renders nothing.
@Composable
fun ProblemReportButton(
    owner: Long,
    candidate: AssignmentCandidate? = null
) = Unit

private fun setReportOpen(target: MutableState<Boolean>, value: Boolean) {
    target.value = value
}

private fun isSupportOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setSupportOpen(target: MutableState<Boolean>, value: Boolean) {
    target.value = value
}

private fun submitProblemReport(
    model: CommunityViewModel,
    candidate: AssignmentCandidate?,
    open: MutableState<Boolean>
) {
    // A new draft is seeded only when the current draft has no "op", so reopening keeps a draft
    // that is already in progress.
    if (!model.draft.value.has("op")) {
        val draft = command("support").apply {
            addProperty("category", "OTHER")
            addProperty("occurredAt", System.currentTimeMillis())
            // Consent starts false in every seeded draft.
            addProperty("diagnosticConsent", false)
            add("diagnostic", JsonObject().apply {
                addProperty("appVersion", "1.0.48")
                addProperty("buildId", "20261022-PLAZA-ROOMS-01-a")
                addProperty("androidSdk", Build.VERSION.SDK_INT)
                // Without a candidate, the diagnostic holds only the app version, build id and SDK
                // level.
                candidate?.let {
                    addProperty("sourceApp", it.sourceApp.name)
                    addProperty("variant", it.variant)
                    // The value sent comes from DispatchReadOnlyDiagnostic.ref, not the raw id.
                    // The same ref is used below to find the matching trail row.
                    addProperty("candidateRef", DispatchReadOnlyDiagnostic.ref(it.id))
                    // Only the presence of the departure and destination is recorded, not their
                    // values.
                    addProperty("originPresent", it.departure != null)
                    addProperty("destinationPresent", it.destination != null)
                    addProperty(
                        "amountState",
                        when (it.amount) {
                            null -> "UNKNOWN"
                            0L -> "ZERO"
                            else -> "POSITIVE"
                        }
                    )
                    addProperty("observedAt", it.lastSeen)
                    // This takes the latest trail row for this candidate's ref. If no row matches,
                    // no stage property is added.
                    CandidateDiagnosticTrail.read(it.owner)
                        .lastOrNull { row -> row.ref == DispatchReadOnlyDiagnostic.ref(it.id) }
                        ?.let { row -> addProperty("stage", row.stage) }
                }
            })
        }
        model.startDraft(draft)
    }
    // The report flag is set whether or not a draft was just seeded.
    setReportOpen(open, true)
}

private fun openSupportHistory(
    model: CommunityViewModel,
    open: MutableState<Boolean>
) {
    // The flag is raised before the request, so the surface shows while the history loads.
    setSupportOpen(open, true)
    model.supportHistory()
}

private fun closeReport(target: MutableState<Boolean>) {
    setReportOpen(target, false)
}

@Composable
private fun ProblemReportSurface(
    model: CommunityViewModel,
    target: MutableState<Boolean>
) {
    Surface { CommunityEditor(model, { setReportOpen(target, false) }) }
}

private fun closeSupport(target: MutableState<Boolean>) {
    setSupportOpen(target, false)
}

private fun readSelectedId(state: MutableState<Long?>): Long? = state.value

@Composable
private fun SupportSurface(
    model: CommunityViewModel,
    target: MutableState<Boolean>
) {
    Surface { SupportHistory(model) { setSupportOpen(target, false) } }
}

@Composable
private fun SupportHistory(model: CommunityViewModel, close: () -> Unit) {
    // Each emission of model.state recomposes this list.
    val state by model.state.collectAsState()
    // A non-null value is the id waiting for delete confirmation. It lives only while this
    // composable stays in composition.
    var deleteId by remember { mutableStateOf<Long?>(null) }
    LazyColumn(contentPadding = PaddingValues(16.dp)) {
        item {
            TextButton(onClick = close) { Text("닫기") }
            Text("내 비공개 문제 신고", style = MaterialTheme.typography.titleLarge)
        }
        state.error?.let {
            item { Text(it, color = MaterialTheme.colorScheme.error) }
        }
        item {
            // Refresh is disabled while busy, so a second history request cannot start over a
            // running one.
            TextButton(
                onClick = model::supportHistory,
                enabled = !state.busy
            ) { Text("이력 새로고침") }
        }
        items(state.items.size) {
            // Each item must be a JsonObject, or this cast throws.
            val row = state.items[it] as com.google.gson.JsonObject
            val id = row.string("id")
            // Any state outside the five listed, including a missing one, falls to the final
            // catch-all label.
            val status = when (row.string("state")) {
                "RECEIVED" -> "접수"
                "INVESTIGATING" -> "조사 중"
                "NEEDS_INFO" -> "추가 정보 필요"
                "PLANNED" -> "수정 예정"
                "RESOLVED" -> "해결"
                else -> "상태 확인 필요"
            }
            Text("#$id · $status")
            Text(row.string("description"))
            TextButton(
                onClick = { deleteId = row.get("id").asLong },
                enabled = !state.busy
            ) { Text("비공개 삭제") }
        }
    }
    // The dialog shows only while deleteId is set. Confirm clears it before sending the command,
    // so the dialog closes at once.
    deleteId?.let { id ->
        AlertDialog(
            onDismissRequest = { deleteId = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteId = null
                        model.action(command("support_delete", id))
                    }
                ) { Text("삭제") }
            },
            dismissButton = { TextButton(onClick = { deleteId = null }) { Text("취소") } },
            title = { Text("신고를 삭제할까요?") },
            text = { Text("계정에 연결된 비공개 문제 신고가 지워지며 되돌릴 수 없습니다.") }
        )
    }
}

/** 문제 신고 진입 버튼 문구입니다. */
val reportOptionLabel: @Composable RowScope.() -> Unit = { Text("문제 신고 · 비공개") }

/**
 * The RowScope receiver lets this be passed straight in as a button's content slot.
 */
val myReportLookupLabel: @Composable RowScope.() -> Unit = { Text("내 문제 신고 조회") }

/** 닫기 버튼 문구입니다. */
val closeLabel: @Composable RowScope.() -> Unit = { Text("닫기") }

/** 새로고침 버튼 문구입니다. */
val refreshLabel: @Composable RowScope.() -> Unit = { Text("새로고침") }

val deleteReportLabel: @Composable RowScope.() -> Unit = { Text("이 신고 삭제") }

/**
 * There is no RowScope receiver here, so it fits slots such as a dialog title.
 */
val deleteConfirmQuestion: @Composable () -> Unit = { Text("신고를 삭제하시겠어요?") }

val deleteConfirmBody: @Composable () -> Unit = {
    Text("이 신고 내용과 첨부 진단을 삭제합니다. 업무 기록에는 영향이 없습니다.")
}

/**
 * This has the same shape as the other button labels and can be passed as a TextButton's content.
 */
val cancelLabel: @Composable RowScope.() -> Unit = { Text("취소") }

val deleteLabel: @Composable RowScope.() -> Unit = { Text("삭제") }

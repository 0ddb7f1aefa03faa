/*
 * Shows a Compose panel that loads on-off flags for five fixed app keys and the pending
 * completion-review drafts when it first enters composition, then lets the user toggle each flag
 * or reopen a draft. A toggle is saved through the assignment runtime first, and only then copied
 * into local state; a failed save sets a shared message shown at the bottom. Tapping a draft
 * starts the floating overlay service with that draft's key, but only when overlay permission and
 * the read and overlay automation settings all hold.
 */
package com.synovia.callpointer.ui.ledger

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import com.synovia.callpointer.signal.AssignmentCandidateRuntime
import com.synovia.callpointer.signal.CompletionReviewDraft
import com.synovia.callpointer.signal.CompletionReviewRuntime
import com.synovia.callpointer.signal.FloatingOverlayService
import com.synovia.callpointer.signal.SignalAutomation
import kotlinx.coroutines.launch

/**
 * Holds the panel as a value so it can be passed wherever a composable lambda is expected.
 */
internal val fieldTrialControlsItem: @Composable () -> Unit = {
    FieldTrialControls()
}

@Composable
fun FieldTrialControls() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps one runtime instance across recompositions instead of creating a new one on
    // every redraw.
    val runtime = remember { AssignmentCandidateRuntime.get(context) }
    val reviewRuntime = remember { CompletionReviewRuntime(context) }
    var settings by remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    var drafts by remember { mutableStateOf<List<CompletionReviewDraft>>(emptyList()) }
    var message by remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        // Runs once per entry into composition, so no checkbox rows appear until this finishes;
        // associateWith keeps the listed key order for the rows.
        settings = listOf("LOGI", "CALLMANER", "ICON", "KAKAO", "TMAP").associateWith { runtime.appEnabled(it) }
        drafts = reviewRuntime.list()
    }

    Column {
        Text("시험 수집 앱 · 위 수집 ON일 때 적용")
        settings.forEach { (app, enabled) ->
            Row {
                Checkbox(
                    checked = enabled,
                    onCheckedChange = { checked ->
                        scope.launch {
                            // If setAppEnabled throws, the state update is skipped, so the
                            // checkbox keeps its previous value and only the message changes.
                            runCatching {
                                runtime.setAppEnabled(app, checked)
                                // Adding a pair whose key already exists replaces that entry, so
                                // the map stays at five keys.
                                settings = settings + (app to checked)
                            }
                                .onFailure { message = "설정 저장 실패" }
                        }
                    },
                )
                Text(if (app == "LOGI") "LOGI D2/D3 (D1 기존 기능 유지)" else app)
            }
        }
        Text("업체 평가 대기")
        TextButton(
            onClick = { scope.launch { drafts = reviewRuntime.list() } },
        ) {
            Text("새로고침")
        }
        drafts.forEach { draft ->
            TextButton(
                onClick = {
                    val settingsNow = SignalAutomation.get(context).settings.value
                    if (Settings.canDrawOverlays(context) && settingsNow.read && settingsNow.overlay) {
                        // The draft key travels as an intent extra; the service reads it alongside
                        // the show-signal action.
                        ContextCompat.startForegroundService(
                            context,
                            Intent(context, FloatingOverlayService::class.java)
                                .setAction("com.synovia.callpointer.action.SHOW_CALL_SIGNAL")
                                .putExtra("completionReviewKey", draft.key)
                        )
                    } else {
                        message = "접근성 자동 판독·자동 오버레이·표시 권한을 확인해주세요"
                    }
                },
            ) {
                // ifBlank puts in a placeholder when the company name is empty or only whitespace.
                Text("LOGI ${draft.variant} · ${draft.companyName.ifBlank { "업체 확인 필요" }} · 이어서 평가")
            }
        }
        // An empty message renders nothing.
        if (message.isNotEmpty()) Text(message)
    }
}

package com.synovia.callpointer.ui.signal

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.synovia.callpointer.signal.CallAccessibilityLog
import com.synovia.callpointer.signal.CallDiagnostics
import com.synovia.callpointer.signal.CallDisplayMode
import com.synovia.callpointer.signal.CallOverlayPayload
import com.synovia.callpointer.signal.FloatingOverlayService
import com.synovia.callpointer.signal.SignalAutomation
import com.synovia.callpointer.signal.signalAmountLabel
import com.synovia.callpointer.signal.toOverlayPayload
import com.synovia.callpointer.ui.setup.WorkSetupCard
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * The 콜신호등 tab: readiness of the accessibility service and the overlay permission, the work setup
 * card, the latest graded calls, the event log, and the live-test, field-test and capture-log panels.
 */
@Composable
fun SignalScreen(userId: Long, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val automation = remember { SignalAutomation.get(context) }
    val connected by CallDiagnostics.connected.collectAsStateWithLifecycle()
    val collecting by CallDiagnostics.collecting.collectAsStateWithLifecycle()
    val snapshotStatus by CallDiagnostics.snapshotStatus.collectAsStateWithLifecycle()
    val logs by CallDiagnostics.buffer.logs.collectAsStateWithLifecycle()
    val signal by automation.controller.state.collectAsStateWithLifecycle()
    val displayMode by automation.displayMode.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    var overlayAllowed by remember { mutableStateOf(Settings.canDrawOverlays(context)) }
    var selected by remember { mutableStateOf<CallAccessibilityLog?>(null) }
    // The permission can only change in system settings, so it is read again on each return.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) overlayAllowed = Settings.canDrawOverlays(context)
        }
        lifecycle.addObserver(observer)
        LifecycleObserverDisposable(lifecycle, observer)
    }
    fun open(intent: Intent) = runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    fun show(payload: CallOverlayPayload) = runCatching {
        ContextCompat.startForegroundService(context, FloatingOverlayService.createIntent(context, payload))
    }

    LazyColumn(
        modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("콜신호등", style = MaterialTheme.typography.titleLarge)
                Text("접근성 서비스: ${if (connected) "연결됨" else "미연결"} · 수집 ${if (collecting) "중" else "대기"}")
                Text("오버레이 권한: ${if (overlayAllowed) "허용됨" else "허용 필요"}")
                Text(signal.status, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(
                        { open(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) },
                        content = SignalScreenComposableSingletons.openAccessibilitySettings,
                    )
                    OutlinedButton(
                        { open(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))) },
                        content = SignalScreenComposableSingletons.openOverlaySettings,
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CallDisplayMode.entries.forEach { mode ->
                        FilterChip(mode == displayMode, { scope.launch { automation.setDisplayMode(mode) } }, { Text(mode.title) })
                    }
                }
            }
        }
        item { WorkSetupCard(userId) }
        item(content = SignalScreenComposableSingletons.toggleRunWindowPreview)
        signal.latest?.let { evaluation ->
            item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("${evaluation.candidate.sourceApp.displayName} · ${evaluation.signalLevel} · ${signalAmountLabel(evaluation.candidate)}")
                    Text("${evaluation.candidate.departure} → ${evaluation.candidate.destination}")
                    Text(evaluation.summaryText, style = MaterialTheme.typography.bodySmall)
                    OutlinedButton({ show(evaluation.toOverlayPayload()) }, content = SignalScreenComposableSingletons.showThisCallOverlay)
                }
            }
        }
        item {
            Column {
                Text(snapshotStatus, style = MaterialTheme.typography.bodySmall)
                Row {
                    TextButton({ CallDiagnostics.clear(); selected = null }, content = SignalScreenComposableSingletons.clearLog)
                    TextButton({ CallDiagnostics.refreshRequests.tryEmit(Unit) }, content = SignalScreenComposableSingletons.snapshotRefresh)
                }
            }
        }
        selected?.let { log ->
            item {
                Column {
                    Text(log.rawText.ifBlank { log.className }, maxLines = 12)
                    Row {
                        TextButton({ show(CallOverlayPayload.from(log)) }, content = SignalScreenComposableSingletons.showThisLogOverlay)
                        TextButton({ selected = null }, content = SignalScreenComposableSingletons.closeSelection)
                    }
                }
            }
        }
        if (logs.isEmpty()) item(content = SignalScreenComposableSingletons.noEventsYet)
        items(logs.take(50)) { log ->
            Row(Modifier.fillMaxWidth().clickable { selected = log }) {
                Text(
                    "${SimpleDateFormat("HH:mm:ss", Locale.KOREA).format(Date(log.timestamp))} ${log.sourceApp.displayName} ${log.eventType}",
                    style = MaterialTheme.typography.bodySmall,
                )
                TextButton({ show(CallOverlayPayload.from(log)) }, content = SignalScreenComposableSingletons.viewAsOverlay)
            }
        }
        item(content = SignalScreenComposableSingletons.liveTestPanelItem)
        item(content = SignalScreenComposableSingletons.fieldTestConsentItem)
        item(content = SignalScreenComposableSingletons.fieldCaptureLogsItem)
    }
}

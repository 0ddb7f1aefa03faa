package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.graphics.Rect
import android.os.SystemClock
import android.provider.Settings
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import androidx.core.content.ContextCompat
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.signal.parsing.CandidateParseResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Reads the supported driver apps' windows and clicked rows into [CallScreenSnapshot]s and hands
 * them to the call candidate store, the auto signal controller and assignment capture.
 */
class CallPointerAccessibilityService : AccessibilityService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val transitions = ScreenTransitionTracker()
    /** What made the current read; the field test, capture log and live test are told it. */
    private var capture = CaptureEvent.REFRESH

    override fun onServiceConnected() {
        super.onServiceConnected()
        CallDiagnostics.connected.value = true
        CallDiagnostics.collecting.value = true
        FieldCaptureLog.get(this)
        scope.launch { CallDiagnostics.refreshRequests.collect { capture = CaptureEvent.REFRESH; readWindows(null) } }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        event ?: return
        val packageName = event.packageName?.toString() ?: return
        val app = SupportedCallApp.fromPackage(packageName)
        // Windows of packages the code does not support are never read.
        if (app == SupportedCallApp.UNKNOWN) return
        val automation = SignalAutomation.get(this)
        if (automation.settings.value.loaded && !automation.settings.value.read) return
        CallDiagnostics.collecting.value = true
        CallDiagnostics.currentApp.value = app
        capture = CaptureEvent.from(event.eventType)
        CallDiagnostics.buffer.add(
            CallAccessibilityLog(
                timestamp = System.currentTimeMillis(),
                sourceApp = app,
                packageName = packageName,
                className = event.className?.toString().orEmpty(),
                eventType = AccessibilityEvent.eventTypeToString(event.eventType),
                texts = event.text.map { it.toString() },
                contentDescriptions = listOfNotNull(event.contentDescription?.toString()),
            ),
        )
        when (event.eventType) {
            AccessibilityEvent.TYPE_VIEW_CLICKED -> {
                val source = event.source ?: return
                LogiLifecycleRuntime.get(this).click(packageName, source.viewIdResourceName.orEmpty(), event.windowId, System.currentTimeMillis())
                val clicked = snapshot(source, packageName, event.windowId, "CLICKED_ROW", null)
                CallDiagnostics.clickedRow.value = clicked
                CallDiagnostics.snapshots.add(clicked)
                CallDiagnostics.candidates.onClicked(clicked, CallDiagnostics.snapshots.roots())
                FieldTestRuntime.get(this).observe(clicked, capture, CallDiagnostics.candidates.state.value.candidates, runCatching { windows }.getOrNull().orEmpty().size)
                LiveTestRuntime.token()?.let { LiveTestRuntime.click(it, source.viewIdResourceName.orEmpty(), event.windowId, clicked.timestamp) }
                evaluate(app, CallDiagnostics.windowCandidates.visible.takeIf { it.isNotEmpty() }, clicked)
            }
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED,
            AccessibilityEvent.TYPE_WINDOWS_CHANGED -> {
                RowHighlightRuntime.get(this).invalidate(event.windowId, event.eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
                readWindows(app)
            }
        }
    }

    /** Snapshots every visible supported window (or the active one) and parses each root. */
    private fun readWindows(foreground: SupportedCallApp?) {
        val windowList = runCatching { windows }.getOrNull().orEmpty()
        val roots = if (windowList.isNotEmpty()) {
            windowList.mapNotNull { window ->
                val root = window.root ?: return@mapNotNull null
                val packageName = root.packageName?.toString() ?: return@mapNotNull null
                if (SupportedCallApp.fromPackage(packageName) == SupportedCallApp.UNKNOWN) return@mapNotNull null
                snapshot(root, packageName, window.id, "ROOT_WINDOW", metadata(window))
            }
        } else {
            val root = rootInActiveWindow ?: return
            val packageName = root.packageName?.toString() ?: return
            if (SupportedCallApp.fromPackage(packageName) == SupportedCallApp.UNKNOWN) return
            listOf(snapshot(root, packageName, root.windowId, "ROOT_WINDOW", null))
        }
        val visible = roots.map { CallWindowKey(it.packageName, it.windowId) }.toSet()
        CallDiagnostics.windowCandidates.update(visible)
        transitions.reconcile(visible)
        val live = LiveTestRuntime.token()?.also { LiveTestRuntime.windows(it, visible) }
        roots.forEach { root ->
            CallDiagnostics.snapshots.add(root)
            LogiLifecycleRuntime.get(this).observe(root, capture)
            CallDiagnostics.candidates.onRoot(root, CallDiagnostics.snapshots.roots(), CallDiagnostics.clickedRow.value)
            LogiLifecycleRuntime.get(this).discoveryCandidate(root)?.let { CallDiagnostics.candidates.accept(CandidateParseResult(listOf(it.copy(windowKey = CallWindowKey(root.packageName, root.windowId)))), root.timestamp) }
            RowHighlightRuntime.get(this).observe(root)
            FieldTestRuntime.get(this).observe(root, capture, CallDiagnostics.candidates.state.value.candidates, windowList.size)
            live?.let { LiveTestRuntime.observe(it, root, capture.name) }
            // While a live test fences the app, assignment details are kept by the test alone.
            if (!LiveTestFence.blocked) scope.launch { runCatching { AssignmentCandidateRuntime.get(this@CallPointerAccessibilityService).observe(root) } }
        }
        CallDiagnostics.snapshotStatus.value = "Snapshot ${roots.size}개 · ${roots.firstOrNull()?.sourceApp?.displayName ?: "지원 앱 없음"}"
        val app = foreground ?: roots.firstOrNull()?.sourceApp ?: return
        evaluate(app, visible.takeIf { windowList.isNotEmpty() }, null)
    }

    /** Evaluates the current candidates; the controller decides whether a card is requested. */
    private fun evaluate(app: SupportedCallApp, visible: Set<CallWindowKey>?, clicked: CallScreenSnapshot?) {
        val automation = SignalAutomation.get(this)
        val candidates = CallDiagnostics.candidates.state.value.candidates
        candidates.forEach { c ->
            val key = c.windowKey ?: return@forEach
            ScreenTransitionTracker.candidate(c)?.let { transitions.change(key, it) }
                ?.let { FieldCaptureLog.get(this).transition(c, it, runCatching { windows }.getOrNull().orEmpty().size, capture.name) }
        }
        val selected = clicked?.let { click ->
            candidates.firstOrNull { it.sourceType == CandidateSource.CLICKED_ROW && it.sourceSnapshotId == click.fingerprint }
        }
        selected?.let { RowHighlightRuntime.get(this).selected(it) }
        selected?.let { FieldCaptureLog.get(this).call("CALL_SELECTED", it) }
        val explicit = selected?.let(::overlayFingerprint)
        automation.controller.process(
            candidates = candidates,
            settings = automation.settings.value,
            permission = Settings.canDrawOverlays(this),
            now = SystemClock.elapsedRealtime(),
            wallNow = System.currentTimeMillis(),
            foregroundApp = app,
            visibleWindows = visible,
            explicitSelection = explicit,
            allowOverlay = automation.displayMode.value.popup && !LiveTestFence.blocked,
        )?.let { request ->
            runCatching {
                ContextCompat.startForegroundService(this, FloatingOverlayService.createIntent(this, request.evaluation.toOverlayPayload()).putExtra("autoRequestId", request.id))
            }.onFailure { automation.controller.failed() }
        }
    }

    private fun metadata(window: AccessibilityWindowInfo): CallWindowMetadata {
        val rect = Rect().also(window::getBoundsInScreen)
        return CallWindowMetadata(
            bounds = NodeBounds(rect.left, rect.top, rect.right, rect.bottom),
            active = window.isActive,
            focused = window.isFocused,
            accessibilityFocused = window.isAccessibilityFocused,
            layer = window.layer,
            displayId = window.displayId,
        )
    }

    /** A pre-order walk of the node tree, cut at [MAX_NODES] (then marked truncated). */
    private fun snapshot(root: AccessibilityNodeInfo, packageName: String, windowId: Int, kind: String, metadata: CallWindowMetadata?): CallScreenSnapshot {
        val started = SystemClock.elapsedRealtime()
        val nodes = mutableListOf<CallNodeSummary>()
        var truncated = false
        fun walk(node: AccessibilityNodeInfo, depth: Int) {
            if (nodes.size >= MAX_NODES) { truncated = true; return }
            val rect = Rect().also(node::getBoundsInScreen)
            nodes += CallNodeSummary(
                depth = depth,
                className = node.className?.toString().orEmpty(),
                text = node.text?.toString().orEmpty(),
                description = node.contentDescription?.toString().orEmpty(),
                viewId = node.viewIdResourceName.orEmpty(),
                clickable = node.isClickable,
                enabled = node.isEnabled,
                visible = node.isVisibleToUser,
                childCount = node.childCount,
                bounds = NodeBounds(rect.left, rect.top, rect.right, rect.bottom),
                focusable = node.isFocusable,
                focused = node.isFocused,
                accessibilityFocused = node.isAccessibilityFocused,
                selected = node.isSelected,
                drawingOrder = node.drawingOrder,
            )
            for (i in 0 until node.childCount) node.getChild(i)?.let { walk(it, depth + 1) }
        }
        walk(root, 0)
        return CallScreenSnapshot(
            timestamp = System.currentTimeMillis(),
            packageName = packageName,
            windowId = windowId,
            kind = kind,
            nodes = nodes,
            truncated = truncated,
            windowMetadata = metadata,
            snapshotDurationMs = SystemClock.elapsedRealtime() - started,
        )
    }

    override fun onInterrupt() = SupportedCallApp.LOGI.packageNames.forEach(LogiLifecycleRuntime.get(this)::interrupt)

    override fun onDestroy() {
        scope.cancel()
        CallDiagnostics.connected.value = false
        CallDiagnostics.stopCollection()
        super.onDestroy()
    }

    private companion object {
        const val MAX_NODES = 800
    }
}

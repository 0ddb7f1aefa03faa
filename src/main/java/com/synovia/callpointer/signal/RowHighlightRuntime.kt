/*
 * Draws colored overlay strips around the list rows of supported call apps, with each strip
 * colored by a rate level. observe parses a window snapshot into clipped row bounds. selected,
 * rememberTime and rememberMap feed drive minutes into a small expiring cache. render runs on a
 * timer and after each change, turns the current rows and cached times into a desired set of
 * WindowManager views, then adds, moves or removes views to match. A generation counter shared by
 * clear, render, selected and addressChanged makes an in-flight ETA job drop its result once any
 * newer reset has happened.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.WindowManager

import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.signal.parsing.CallmanerParser
import com.synovia.callpointer.signal.parsing.IconParser
import com.synovia.callpointer.signal.parsing.LogiParser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RowHighlightRuntime private constructor(context: Context) {
    private val app = context.applicationContext
    /**
     * SupervisorJob keeps a failing child, such as an ETA job, from cancelling the periodic render
     * loop.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val automation get() = SignalAutomation.get(app)
    private val manager: WindowManager = app.getSystemService(WindowManager::class.java)!!
    /**
     * Rows are stored per package-and-window key and replaced wholesale by each observe. They are
     * dropped when the window stops being visible or is structurally invalidated.
     */
    private val rows = LinkedHashMap<CallWindowKey, List<Row>>()
    /**
     * Cached drive minutes are keyed by a routeKey hash and each carries its own expiry. The cache
     * is capped at 32 entries by evicting the earliest-inserted key.
     */
    private val times = LinkedHashMap<String, Time>()
    private val views = mutableMapOf<String, View>()
    /**
     * Records the window each attached view belongs to, so invalidate can detach only that
     * window's views.
     */
    private val viewWindows = mutableMapOf<String, Int>()
    /**
     * Maps a window id to the elapsed-realtime moment at which render turns a pending soft refresh
     * into a structural invalidation.
     */
    private val refreshDeadlines = mutableMapOf<Int, Long>()
    private var generation = 0L
    private var selectedJob: Job? = null
    /**
     * These are null until the first render, so that pass removes views but keeps rows that were
     * already observed.
     */
    private var lastMode: CallDisplayMode? = null
    private var lastSimple: Boolean? = null
    var status = "NOT_OBSERVED"; private set

    private data class Row(val candidate: CallCandidate, val bounds: NodeBounds, val seen: Long)
    private data class Time(val minutes: Int, val source: String, val until: Long)

    /**
     * All overlay, settings, permission and connection conditions must hold, or render tears
     * everything down.
     */
    private fun enabled() = automation.displayMode.value.underline && automation.settings.value.loaded &&
        automation.settings.value.read && automation.settings.value.overlay && !LiveTestFence.blocked &&
        CallDiagnostics.connected.value && Settings.canDrawOverlays(app)

    fun clear() {
        generation += 1
        selectedJob?.cancel(); selectedJob = null; rows.clear(); removeViews(); status = "CLEARED"
    }

    fun invalidate(windowId: Int, structural: Boolean = true) {
        // putIfAbsent keeps the first deadline. For example, calls at 10_000 and 10_200 both leave
        // 10_400, so repeated soft changes cannot postpone the refresh forever.
        if (!structural) { refreshDeadlines.putIfAbsent(windowId, android.os.SystemClock.elapsedRealtime() + 400); return }
        refreshDeadlines.remove(windowId)
        // A structural change drops this window's rows and views at once, because their bounds can
        // no longer be trusted.
        rows.keys.filter { it.windowId == windowId }.forEach { rows.remove(it) }
        viewWindows.filterValues { it == windowId }.keys.forEach { key ->
            views.remove(key)?.let { runCatching { manager.removeView(it) } }
            viewWindows.remove(key)
        }
        status = "AWAITING_FRESH_BOUNDS"
    }

    private fun removeViews() {
        // runCatching ignores views that are already detached.
        views.values.forEach { runCatching { manager.removeView(it) } }
        views.clear(); viewWindows.clear(); refreshDeadlines.clear()
    }

    // Periodic re-render, faster while the underline display mode is active.
    init {
        scope.launch {
            while (isActive) { delay(if (automation.displayMode.value.underline) 250L else 1_000L); render() }
        }
    }

    fun observe(snapshot: CallScreenSnapshot) {
        // A fresh snapshot supersedes any pending delayed refresh. Rendering first applies any
        // mode change before new rows are stored, because a mode change clears rows.
        refreshDeadlines.remove(snapshot.windowId)
        render()
        val key = CallWindowKey(snapshot.packageName, snapshot.windowId)
        // Old rows are dropped before the checks, so a rejected snapshot still empties its window.
        rows.remove(key)
        val metadata = snapshot.windowMetadata
        if (!enabled() || !AssignmentCandidateRuntime.get(app).displayAppAllowed(snapshot.sourceApp.name) ||
            snapshot.truncated || metadata == null || metadata.displayId != 0) { render(); return }
        val candidates = when (snapshot.sourceApp) {
            SupportedCallApp.LOGI -> LogiParser().rows(snapshot)
            SupportedCallApp.CALLMANER -> CallmanerParser().parse(snapshot, emptyList()).candidates
            SupportedCallApp.ICON -> IconParser().parse(snapshot, emptyList()).candidates
            else -> emptyList()
        }.filter { it.sourceType == CandidateSource.LIST_ROW }
        val now = android.os.SystemClock.elapsedRealtime()
        // A row whose clip returns null is discarded. The cap of 40 is applied after clipping.
        rows[key] = candidates.mapNotNull { candidate ->
            RowHighlightGeometry.clip(candidate.rowBounds, metadata.bounds)?.let {
                Row(candidate.copy(windowKey = key), it, now)
            }
        }.take(40)
        render()
    }

    fun selected(candidate: CallCandidate) {
        render()
        if (!enabled() || !AssignmentCandidateRuntime.get(app).displayAppAllowed(candidate.sourceApp.name) ||
            !automation.simpleEta.value ||
            candidate.sourceApp != SupportedCallApp.LOGI || !CallSelectionPolicy.confirms(candidate)) return
        // The captured token is compared after resolution, and any later clear, mode change,
        // selection or address change makes the result stale.
        val token = ++generation
        selectedJob?.cancel()
        val revision = LogiEtaAddresses.revision(candidate)
        val (departure, destination) = LogiEtaAddresses.get(candidate)
        selectedJob = scope.launch {
            // The second argument is true when stored addresses override the candidate's own.
            val eta = SimpleEtaResolver.get(app).resolve(
                candidate.copy(departure = departure, destination = destination),
                (departure to destination) != (candidate.departure to candidate.destination),
                revision
            )
            // The resolved value is applied only if the token, enablement, simple mode and address
            // revision are all unchanged since launch.
            if (token == generation && enabled() && automation.simpleEta.value &&
                revision == LogiEtaAddresses.revision(candidate)
            ) {
                // The value is cached only for the candidate's own addresses at revision 0,
                // because routeKey always hashes "revision=0".
                if ((departure to destination) == (candidate.departure to candidate.destination) &&
                    revision == 0L) {
                    rememberTime(candidate, eta)
                }
                // tryEmit asks for a refresh without suspending, even if no collector is ready.
                CallDiagnostics.refreshRequests.tryEmit(Unit)
            }
        }
    }

    fun rememberTime(candidate: CallCandidate, result: SimpleEtaResult) {
        if (!result.valid() || LiveTestFence.blocked) return
        if (LogiEtaAddresses.revision(candidate) != 0L) return
        val ttl = result.cacheTtlMs()
        // A non-positive TTL means the result is not cached.
        if (ttl <= 0L) return
        times[routeKey(candidate, "GEMINI_SIMPLE_1")] = Time(
            checkNotNull(result.minutes),
            "GEMINI_SIMPLE_1",
            android.os.SystemClock.elapsedRealtime() + ttl,
        )
        // For example, a 33rd key evicts the earliest-inserted one. Overwriting an existing key
        // does not move it in that order. render runs once, after the loop.
        while (times.size > 32) times.remove(times.keys.first()); render()
    }

    fun rememberMap(candidate: CallCandidate, result: RouteTimeResult) {
        if (!result.verified() || LiveTestFence.blocked) return
        if (LogiEtaAddresses.revision(candidate) != 0L) return
        val key = routeKey(candidate, "MAP")
        // A resolver cache hit can only refresh an entry that already exists and never creates
        // one.
        if (result.addressResolver?.cacheHit == true && times[key] == null) return
        times[key] = Time(
            checkNotNull(result.estimatedDriveMinutes),
            result.driveTimeSource.name,
            times[key]?.until ?: (android.os.SystemClock.elapsedRealtime() + 180_000L)
        )
        while (times.size > 32) times.remove(times.keys.first()); render()
    }

    private fun render() {
        val mode = automation.displayMode.value; val simple = automation.simpleEta.value
        // Changing the display mode or simple-ETA setting cancels pending work and detaches views.
        // Rows are cleared too, except on the first pass.
        if (lastMode != mode || lastSimple != simple) {
            generation += 1; selectedJob?.cancel(); selectedJob = null; removeViews()
            if (lastMode != null) rows.clear()
            lastMode = mode; lastSimple = simple
        }
        if (!enabled()) {
            // The call falls back to a full clear only when there is state to discard.
            if (rows.isEmpty() && selectedJob == null) removeViews() else clear()
            status = "DISABLED_OR_PERMISSION"; return
        }
        // While a priority card or manual review is shown, row strips are hidden.
        if (OverlayAttachment.lifecycleKey != null || OverlayAttachment.manualReview) {
            removeViews(); status = "PRIORITY_CARD"; return
        }
        val now = android.os.SystemClock.elapsedRealtime()
        // Soft refreshes whose deadline has passed become structural invalidations here.
        refreshDeadlines.filterValues { it <= now }.keys.toList().forEach { invalidate(it) }
        rows.keys.retainAll(CallDiagnostics.windowCandidates.visible)
        times.entries.removeAll { it.value.until <= now }
        val desired = LinkedHashMap<String, Pair<NodeBounds, CallRateResult>>()
        val windows = mutableMapOf<String, Int>()
        // Rows older than 5 s are ignored. For example, a row seen at 1_000 is kept at 6_000 and
        // dropped at 6_001, and a negative age is also dropped.
        rows.values.flatten().filter { now - it.seen in 0..5_000L }.groupBy {
            routeKey(it.candidate, "ROW")
        }.values.forEach { duplicated ->
            if (duplicated.size != 1) return@forEach
            val row = duplicated.single(); val candidate = row.candidate
            if (!AssignmentCandidateRuntime.get(app).displayAppAllowed(candidate.sourceApp.name)) return@forEach
            val timed = if (candidate.sourceApp == SupportedCallApp.LOGI)
                // Cached minutes apply only to LOGI rows, and the cache entry is picked to match
                // the current mode.
                times[routeKey(candidate, if (simple) "GEMINI_SIMPLE_1" else "MAP")] else null
            val source = timed?.source ?: candidate.driveTimeSource().name
            val rate = CallRatePolicy.evaluate(candidate, timed?.minutes ?: candidate.driveMinutes(), source)
            if (rate.level == SignalLevel.UNKNOWN) return@forEach
            val fragments = RowHighlightGeometry.frame(row.bounds)
            val callbackBounds = OverlayAttachment.decisionBounds?.invoke()
            // Strips that would cover the decision overlay's bounds are skipped.
            if (callbackBounds != null && fragments.any { RowHighlightGeometry.overlaps(it, callbackBounds) }) return@forEach
            // The first row to claim an area wins, and a later overlapping row is skipped
            // entirely.
            if (desired.values.any { taken -> fragments.any { RowHighlightGeometry.overlaps(it, taken.first) } }) return@forEach
            for ((index, fragment) in fragments.withIndex()) {
                // Each edge fragment gets its own view identity, derived from the row key plus the
                // fragment index.
                val identity = "${routeKey(candidate, "ROW")}:edge:$index"
                desired[identity] = fragment to rate
                windows[identity] = candidate.windowKey?.windowId ?: -1
            }
        }
        // Views no longer desired are detached.
        views.keys.filter { it !in desired }.forEach { identity ->
            views.remove(identity)?.let { runCatching { manager.removeView(it) } }
            viewWindows.remove(identity)
        }
        desired.forEach { (identity, pair) ->
            val (bounds, rate) = pair
            val params = RowHighlightWindow.params(bounds)
            val view = views[identity]
            if (view == null) {
                val added = View(app).apply {
                    setBackgroundColor(SignalAppearance.color(rate.level))
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
                // A view is recorded only after addView succeeds, so a failed attach is retried on
                // the next render.
                runCatching { manager.addView(added, params); views[identity] = added
                    viewWindows[identity] = windows.getValue(identity)
                }.onFailure {
                    status = "ATTACH_FAILED"
                }
            } else {
                view.visibility = View.VISIBLE; view.setBackgroundColor(SignalAppearance.color(rate.level))
                // The layout is updated only when the position or size changed.
                val old = view.layoutParams as WindowManager.LayoutParams
                if (old.x != params.x || old.y != params.y || old.width != params.width || old.height != params.height)
                    runCatching { manager.updateViewLayout(view, params) }
            }
        }
        status = "rows=${rows.values.sumOf { it.size }} attached=${views.size} visibility=SYSTEM_UNCONFIRMED"
    }

    companion object {
        @Volatile private var instance: RowHighlightRuntime? = null
        /**
         * The instance is created once with double-checked locking and holds the application
         * context.
         */
        fun get(context: Context) = instance ?: synchronized(this) {
            instance ?: RowHighlightRuntime(context).also { instance = it }
        }

        /**
         * The fields are joined with a unit separator and hashed. The revision is fixed at 0, so
         * only revision-0 data matches a cached key.
         */
        fun routeKey(candidate: CallCandidate, source: String) = listOf(source, candidate.windowKey?.packageName.orEmpty(),
            candidate.windowKey?.windowId.toString(), candidate.departure, candidate.destination,
            candidate.logiVariant.name, candidate.iconVariant.name, "revision=0").joinToString("\u001F").let {
            LogiLocationFragments.hash(it)
        }

        fun addressChanged(candidate: CallCandidate) {
            // This does nothing before the runtime exists. Otherwise it drops both cached times
            // for the route and invalidates any in-flight ETA job and attached views.
            val runtime = instance ?: return
            runtime.times.remove(routeKey(candidate, "GEMINI_SIMPLE_1"))
            runtime.times.remove(routeKey(candidate, "MAP"))
            runtime.generation += 1; runtime.selectedJob?.cancel(); runtime.removeViews()
        }
    }
}

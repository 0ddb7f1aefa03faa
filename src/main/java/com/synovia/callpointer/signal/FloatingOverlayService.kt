package com.synovia.callpointer.signal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.synovia.callpointer.domain.trip.TripPoint
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that shows the call card in an application overlay window: the graded call,
 * its route time, the LOGI trip on screen and the company review after a completed trip.
 */
class FloatingOverlayService : Service() {
    internal val automation by lazy { SignalAutomation.get(this) }
    internal val logiLifecycle by lazy { LogiLifecycleRuntime.get(this) }
    private val reviews by lazy { CompletionReviewRuntime(this) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val windowManager by lazy { getSystemService(WindowManager::class.java)!! }
    private val gson = Gson()
    private var params: WindowManager.LayoutParams? = null
    private var body: TextView? = null
    private var actions: LinearLayout? = null
    private var payload: CallOverlayPayload? = null

    var card: View? = null
    var reviewKey: String? = null
    var displayedLifecycleKey: String? = null
    var displayedCloseMode: String? = null
    var presentationLoaded = false
    var presentationMode = OverlayPresentationMode.EXPANDED
    var routeJob: Job? = null
    var routeGeneration = 0L
    var etaCandidate: CallCandidate? = null
    var etaParts: LogiLocationParts? = null
    var overlayTraceRef: String? = null
    var renderTracePending = false
    var traceSameView = false
    var updateCount = 0
    var displayedLevel = "UNKNOWN"
    var expandedTitle = ""
    var miniTitle = ""
    var headerView: TextView? = null
    var compactLines: List<TextView> = emptyList()
    /** AI simple ETA (true) or map route time (false), as the route work was started. */
    internal val simpleMode = Ref.BooleanRef()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        foreground()
        simpleMode.element = automation.simpleEta.value
        scope.launch { OverlayPresentationPreferences.get(this@FloatingOverlayService).state.collect(OverlayPresentationCollector(this@FloatingOverlayService)) }
        scope.launch { automation.displayMode.collect(CallDisplayModeCollector(this@FloatingOverlayService)) }
        scope.launch { automation.simpleEta.collect(RouteModeToggleCollector(simpleMode, this@FloatingOverlayService)) }
        scope.launch { logiLifecycle.saveStatus.collect(ToastMessageCollector(this@FloatingOverlayService)) }
        scope.launch { logiLifecycle.state.collect { session -> session?.let { showSession(it) } } }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        foreground()
        if (intent?.action == ACTION) render(intent)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        routeJob?.cancel()
        scope.cancel()
        removeCard()
        super.onDestroy()
    }

    private fun foreground() {
        val manager = getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "콜신호등", NotificationManager.IMPORTANCE_LOW))
        val notification = Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("콜신호등 표시 중")
            .setOngoing(true)
            .build()
        startForeground(NOTIFICATION_ID, notification)
    }

    /** Draws the card an intent asks for: a company review, or a graded call. */
    fun render(intent: Intent) {
        if (!Settings.canDrawOverlays(this)) {
            automation.controller.failed()
            stopSelf()
            return
        }
        intent.getStringExtra("completionReviewKey")?.let { key ->
            scope.launch { showReview(key) }
            return
        }
        val next = intent.getStringExtra(EXTRA_PAYLOAD)?.let { gson.fromJson(it, CallOverlayPayload::class.java) } ?: return
        val requestId = intent.getLongExtra("autoRequestId", -1L)
        val followUp = intent.getBooleanExtra("routeFollowUp", false)
        // An automatic request that was replaced or cancelled in the meantime is not shown.
        if (requestId >= 0 && !followUp && !automation.controller.isPending(requestId, automation.settings.value)) return
        val signal = next.signal
        val level = signal?.signalLevel ?: SignalLevel.UNKNOWN
        payload = next
        reviewKey = null
        displayedLifecycleKey = null
        displayedCloseMode = null
        displayedLevel = level.name
        expandedTitle = SignalAppearance.label(level)
        miniTitle = OverlayMiniFormatter.line(next.sourceApp, signal?.priceWon, signal?.displayedUnit, signal?.evaluationMode?.name, signal?.wonPerMinute)
        ensureCard(focusable = false)
        headerView?.setTextColor(SignalAppearance.color(level))
        val lines = next.summaryText.lines()
        compactLines.getOrNull(0)?.text = lines.getOrNull(0).orEmpty()
        compactLines.getOrNull(1)?.text = signal?.let { "${it.departure} → ${it.destination}" } ?: lines.getOrNull(1).orEmpty()
        compactLines.getOrNull(2)?.text = lines.getOrNull(2).orEmpty()
        body?.text = next.summaryText
        actions?.removeAllViews()
        actions?.addView(button("시간 방식") { scope.launch { automation.setSimpleEta(!automation.simpleEta.value) } })
        applyPresentation()
        automation.controller.shown(
            OverlayDisplay(next.fingerprint, next.sourceApp, signal?.priceWon, level.name, signal?.evaluationMode?.name, requestId >= 0),
            System.currentTimeMillis(),
        )
        OverlayAttachment.attached = true
        if (followUp) return
        // A LOGI call gets its drive time from the route engine or the AI estimate.
        val candidate = automation.controller.state.value.recent
            .firstOrNull { overlayFingerprint(it.candidate) == next.fingerprint }?.candidate
            ?.takeIf { it.sourceApp == SupportedCallApp.LOGI } ?: return
        routeJob?.cancel()
        val generation = ++routeGeneration
        val revision = LogiEtaAddresses.revision(candidate)
        val simple = simpleMode.element
        etaCandidate = candidate
        compactLines.getOrNull(2)?.text = "시간 확인 중"
        routeJob = scope.launch {
            if (simple) resolveRouteEta(candidate, this@FloatingOverlayService, revision, simple, generation)
            else resolveRouteTrace(candidate, this@FloatingOverlayService, revision, requestId, simple, generation, null, UUID.randomUUID().toString())
        }
    }

    /** Shows the AI simple ETA on the card. */
    fun renderAi(candidate: CallCandidate, result: SimpleEtaResult) {
        val level = result.signalLevel(candidate.priceWon, candidate.displayedUnit)
        displayedLevel = level.name
        expandedTitle = SignalAppearance.label(level) + " · AI 시간"
        miniTitle = OverlayMiniFormatter.line(candidate.sourceApp.name, candidate.priceWon, candidate.displayedUnit,
            if (result.valid()) "FULL" else null, result.referenceWonPerMinute(candidate.priceWon, candidate.displayedUnit)?.toDouble())
        headerView?.setTextColor(SignalAppearance.color(level))
        compactLines.getOrNull(2)?.text = result.label(candidate.priceWon, candidate.displayedUnit)
        applyPresentation()
    }

    /** Expanded shows every line and the actions; collapsed keeps one mini line. */
    fun applyPresentation() {
        val expanded = presentationMode == OverlayPresentationMode.EXPANDED
        headerView?.text = if (expanded) expandedTitle else miniTitle
        compactLines.forEach { it.visibility = if (expanded) View.VISIBLE else View.GONE }
        body?.visibility = if (expanded && payload != null && reviewKey == null) View.VISIBLE else View.GONE
        actions?.visibility = if (expanded) View.VISIBLE else View.GONE
    }

    fun removeCard() {
        card?.let { view -> runCatching { windowManager.removeView(view) } }
        if (card != null) automation.controller.detached()
        card = null
        headerView = null
        compactLines = emptyList()
        body = null
        actions = null
        params = null
        OverlayAttachment.clear()
    }

    private fun close() {
        automation.controller.closeByUser(System.currentTimeMillis())
        if (displayedLifecycleKey != null) logiLifecycle.closeUi(displayedLifecycleKey, displayedCloseMode, overlayTraceRef)
        routeJob?.cancel()
        removeCard()
        stopSelf()
    }

    private fun button(label: String, onClick: () -> Unit) = Button(this).apply { text = label; setOnClickListener { onClick() } }

    private fun ensureCard(focusable: Boolean) {
        val flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            if (focusable) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        card?.let { view ->
            params?.let { p -> if (p.flags != flags) { p.flags = flags; windowManager.updateViewLayout(view, p) } }
            return
        }
        val header = TextView(this).apply { textSize = 16f }
        val lines = List(3) { TextView(this) }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xF0FFFFFF.toInt())
            setPadding(24, 16, 24, 16)
        }
        val p = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.TOP or Gravity.START; x = 24; y = 160 }
        val drag = DragHandle(this, onDragEnd = {}, move = { dx, dy ->
            p.x += dx; p.y += dy
            card?.let { runCatching { windowManager.updateViewLayout(it, p) } }
        }).apply { text = "≡" }
        layout.addView(LinearLayout(this).apply {
            addView(drag)
            addView(header, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(button("접기/펼치기") {
                OverlayPresentationPreferences.get(this@FloatingOverlayService).set(presentationMode.toggled())
            })
            addView(button("✕") { close() })
        })
        lines.forEach { layout.addView(it) }
        val text = TextView(this)
        layout.addView(text)
        val row = LinearLayout(this)
        layout.addView(row)
        windowManager.addView(layout, p)
        card = layout
        params = p
        headerView = header
        compactLines = lines
        body = text
        actions = row
    }

    /** Shows the LOGI trip on screen: assigned with its route buttons, or completed with its review. */
    private suspend fun showSession(session: LogiSession) {
        if (session.mode == TripOverlayMode.DISCOVERY || logiLifecycle.closed(session) || !Settings.canDrawOverlays(this)) return
        if (session.mode == TripOverlayMode.COMPLETED) {
            if (reviews.load(session.key) != null) showReview(session.key, session)
            return
        }
        routeJob?.cancel()
        routeGeneration++
        reviewKey = null
        payload = null
        displayedLifecycleKey = session.key
        displayedCloseMode = session.mode.name
        displayedLevel = "UNKNOWN"
        expandedTitle = "배정됨 · ${session.company.ifBlank { "업체 확인 필요" }}"
        miniTitle = OverlayMiniFormatter.line(SupportedCallApp.LOGI.name, session.gross?.toInt(), null, session.mode.name, null)
        ensureCard(focusable = false)
        headerView?.setTextColor(SignalAppearance.color(SignalLevel.UNKNOWN))
        compactLines.getOrNull(0)?.text = OverlayMiniFormatter.amount(session.gross?.toInt(), null)
        compactLines.getOrNull(1)?.text = "${session.departure} → ${session.destination}"
        compactLines.getOrNull(2)?.text = if (session.mode == TripOverlayMode.COMPLETION_PENDING) "완료 확인 중" else "운행 중"
        actions?.removeAllViews()
        actions?.addView(routeButton("출발길", session, session.departurePoint, "출발지"))
        actions?.addView(routeButton("도착길", session, session.destinationPoint, "도착지"))
        applyPresentation()
        OverlayAttachment.lifecycleKey = session.key
        OverlayAttachment.mode = session.mode.name
        OverlayAttachment.attached = true
    }

    private fun routeButton(label: String, session: LogiSession, target: TripPoint?, name: String) =
        button(label) { scope.launch { RouteLaunchAction(this@FloatingOverlayService, session, target, name).run() } }

    /** Shows the company review panel of a completed trip. */
    private suspend fun showReview(key: String, session: LogiSession? = null) {
        val draft = reviews.load(key) ?: run { if (card == null) stopSelf(); return }
        reviewKey = key
        payload = null
        displayedLifecycleKey = session?.key
        displayedCloseMode = session?.mode?.name
        expandedTitle = "운행 완료 · 업체 평가"
        miniTitle = expandedTitle
        ensureCard(focusable = true)
        headerView?.setTextColor(SignalAppearance.color(SignalLevel.UNKNOWN))
        compactLines.getOrNull(0)?.text = draft.companyName.ifBlank { "업체 확인 필요" }
        compactLines.getOrNull(1)?.text = ""
        compactLines.getOrNull(2)?.text = ""
        val panelLayout = LinearLayout(this)
        panelLayout.addView(CompletionReviewPanel(
            this, draft,
            onInput = { rating, comment -> scope.launch { ReviewInputAction(reviews, key, rating, comment).run() } },
            onSave = { rating, comment, done ->
                scope.launch {
                    ReviewSaveAction(this@FloatingOverlayService, key, { message ->
                        if (message == "평가 전송 완료") LogiReviewNavigation.companyId.value = draft.companyId
                        done(message)
                    }, reviews, rating, comment).run()
                }
            },
            onLater = { scope.launch { ReviewPanelSubmitAction(panelLayout, this@FloatingOverlayService, reviews, key).run() } },
        ))
        actions?.removeAllViews()
        actions?.addView(panelLayout)
        actions?.addView(button("가계부") { LedgerNavigation.open() })
        applyPresentation()
    }

    companion object {
        const val ACTION = "com.synovia.callpointer.action.SHOW_CALL_SIGNAL"
        private const val EXTRA_PAYLOAD = "payload"
        private const val CHANNEL = "call_signal_overlay"
        private const val NOTIFICATION_ID = 3107

        fun createIntent(context: Context, payload: CallOverlayPayload): Intent =
            Intent(context, FloatingOverlayService::class.java)
                .setAction(ACTION)
                .putExtra(EXTRA_PAYLOAD, Gson().toJson(payload))
    }
}

/** True while the card still shows this candidate at this route generation, address revision and time mode. */
internal fun resolveRouteCurrentDisplay(
    simpleMode: Boolean,
    service: FloatingOverlayService,
    generation: Long,
    addressRevision: Long,
    candidate: CallCandidate,
): Boolean = service.card != null && service.routeGeneration == generation &&
    service.simpleMode.element == simpleMode && LogiEtaAddresses.revision(candidate) == addressRevision &&
    service.etaCandidate?.let { overlayFingerprint(it) } == overlayFingerprint(candidate)

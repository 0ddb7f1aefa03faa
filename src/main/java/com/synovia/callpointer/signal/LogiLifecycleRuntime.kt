package com.synovia.callpointer.signal

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.remote.company.LogiCompletionRequest
import com.synovia.callpointer.data.remote.ledger.toDomain
import com.synovia.callpointer.data.remote.search.dto.toDomainOrNull
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.PlacesRepositoryImpl
import com.synovia.callpointer.data.repository.RoomCandidateStorage
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.synovia.callpointer.domain.trip.TripPoint
import com.synovia.callpointer.livetest.LiveTestFence
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Follows LOGI trips from what the accessibility service reads: one LogiLifecycleDetector per LOGI
 * package, the trip shown on the overlay, its save when completed, the ledger link and the company
 * review draft.
 */
class LogiLifecycleRuntime private constructor(context: Context) {
    private val app = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val tokens = TokenStorage(app)
    private val detectors = LinkedHashMap<String, LogiLifecycleDetector>()
    private val closes = LogiOverlayClosePolicy()
    private val presentation = LogiPresentationTracker()
    private val mutable = MutableStateFlow<LogiSession?>(null)
    /** The trip on screen now, or null. */
    val state: StateFlow<LogiSession?> = mutable
    /** The last save message for a toast, or null. */
    val saveStatus = MutableStateFlow<String?>(null)
    private val saved = HashSet<String>()
    private val linked = HashSet<String>()
    @Volatile private var saving: Job? = null
    /** The assigned trip's key with its departure and destination placed, null while unplaced. */
    private var points: Triple<String, TripPoint?, TripPoint?>? = null
    private val candidates by lazy {
        AssignmentCandidateRepository(RoomCandidateStorage(CallPointerDatabase.getInstance(app).assignmentCandidateDao())) {
            AssignmentCandidateRuntime.get(app).owner()
        }
    }

    /** True while a completed trip is being saved. */
    fun busyForLiveTest(): Boolean = saving?.isActive == true

    private fun detector(pkg: String): LogiLifecycleDetector? =
        if (pkg !in SupportedCallApp.LOGI.packageNames || LogiVariant.fromPackage(pkg) == LogiVariant.UNKNOWN) null
        else synchronized(detectors) { detectors.getOrPut(pkg) { LogiLifecycleDetector(pkg) } }

    /**
     * Reads one LOGI screen and hands it on to the passive capture with [event] and the trip's stage;
     * returns the session it leaves, shown unless the user closed it.
     */
    fun observe(tree: CallScreenSnapshot, event: CaptureEvent): LogiSession? {
        if (LiveTestFence.blocked) return null
        val detector = detector(tree.packageName) ?: return null
        val before = detector.session
        val session = detector.observe(tree) ?: return null
        val stage = when (session.mode) {
            TripOverlayMode.ASSIGNED -> CaptureStage.ASSIGNED
            TripOverlayMode.COMPLETION_PENDING -> CaptureStage.PRE_COMPLETE
            TripOverlayMode.COMPLETED -> CaptureStage.COMPLETION_RESULT
            TripOverlayMode.DISCOVERY -> null
        }
        PassiveLifecycleCapture.manager.observe(
            SupportedCallApp.LOGI, session.order?.let { CaptureIdentity(it, session.departure, session.destination, session.gross, session.company) },
            stage, CaptureFrame(tree, event), session.evidence.orEmpty(),
        )
        if (session == before) return session
        if (before?.key != session.key || before.mode != session.mode) closes.reenter(session)
        presentation.observe(tree.packageName, session.key + ":" + session.mode.name)
        if (LogiContinuityPolicy.confirms(before, session)) closes.ignoredDiscovery(session)?.let { closes.restore(session, it.mode, it.explicit) }
        mutable.value = located(session)
        if (session.mode != TripOverlayMode.DISCOVERY && !closes.blocks(session)) showOverlay(null)
        when (session.mode) {
            TripOverlayMode.ASSIGNED -> { link(tree.packageName, session); locate(session) }
            TripOverlayMode.COMPLETED -> save(tree.packageName, session)
            else -> Unit
        }
        return session
    }

    fun click(pkg: String, viewId: String, window: Int, at: Long) {
        val detector = detector(pkg) ?: return
        val before = detector.session
        detector.click(viewId, window, at)
        detector.session?.takeIf { it != before }?.let { mutable.value = located(it) }
    }

    /** The LOGI screen left view: a success alert no longer completes the trip. */
    fun interrupt(pkg: String) {
        detector(pkg)?.interrupt()
        presentation.observe(pkg, null)
    }

    fun discoveryCandidate(tree: CallScreenSnapshot): CallCandidate? = detector(tree.packageName)?.discoveryCandidate(tree)

    /** True when the user closed this session's card and it should stay away. */
    fun closed(session: LogiSession): Boolean = closes.blocks(session)

    fun closeUi(key: String?, mode: String?, traceRef: String?) {
        val session = mutable.value?.takeIf { closes.matchesDisplayed(it, key, mode) } ?: return
        closes.close(session, traceRef)
        OverlayAttachment.clear()
    }

    /** Starts the overlay service for the trip card, or for the review of a saved trip. */
    private fun showOverlay(reviewKey: String?) {
        if (!Settings.canDrawOverlays(app) || !SignalAutomation.get(app).settings.value.overlay) return
        runCatching {
            ContextCompat.startForegroundService(
                app,
                Intent(app, FloatingOverlayService::class.java).setAction(FloatingOverlayService.ACTION)
                    .apply { reviewKey?.let { putExtra("completionReviewKey", it) } },
            )
        }
    }

    private fun link(pkg: String, session: LogiSession) {
        if (session.isTest || !linked.add(session.key)) return
        scope.launch {
            runCatching {
                val owner = AssignmentCandidateRuntime.get(app).owner() ?: return@runCatching
                LogiCandidateLink.candidate(owner, pkg, session)?.let { candidates.observe(it) }
            }
        }
    }

    private fun located(session: LogiSession): LogiSession =
        points?.takeIf { it.first == session.key }?.let { session.copy(departurePoint = it.second, destinationPoint = it.third) } ?: session

    /** Places the trip's departure and destination once, and publishes them while the trip is current. */
    private fun locate(session: LogiSession) {
        if (points?.first == session.key) return
        points = Triple(session.key, null, null)
        scope.launch {
            val places = runCatching { PlacesRepositoryImpl(CallPointerDatabase.getInstance(app).placeDao()).observeActivePlaces().first() }.getOrDefault(emptyList())
            val departure = point(session.departure, places)
            val destination = point(session.destination, places)
            if (points?.first != session.key) return@launch
            points = Triple(session.key, departure, destination)
            mutable.value?.takeIf { it.key == session.key }?.let { mutable.value = located(it) }
        }
    }

    /** A stored place of exactly this name or address, else the one place search result at this full address. */
    private suspend fun point(text: String, places: List<Place>): TripPoint? {
        val coordinate = DestinationAddressPolicy.exactLocal(text, places) ?: DestinationAddressPolicy.geocodingQuery(text)?.let { query ->
            runCatching { RetrofitProvider.searchPlacesApi.searchPlaces(query) }.getOrNull()?.takeIf { it.success }?.let {
                DestinationAddressPolicy.verifiedSearchCoordinate(query, it.totalCount, it.isEnd, it.places.mapNotNull { place -> place.toDomainOrNull() })
            }
        }
        return coordinate?.let { TripPoint(it.latitude, it.longitude) }
    }

    private fun save(pkg: String, session: LogiSession) {
        if (session.isTest || session.key in saved || saving?.isActive == true) return
        val request = LogiCompletionRequest.from(session) ?: run { saveStatus.value = "저장 불가 · 운행 정보 확인 필요"; return }
        saved += session.key
        saveStatus.value = null
        saving = scope.launch {
            var delayMs = 2_000L
            while (true) {
                try {
                    LiveTestFence.requireProduction()
                    val token = tokens.peekToken() ?: error("로그인 확인 필요")
                    val response = RetrofitProvider.logiTripApi.complete("Bearer $token", request)
                    val trip = response.trip?.takeIf { response.success } ?: throw LogiSaveFormatException("trip")
                    val entry = response.ledgerEntry?.toDomain()
                    if (entry != null) {
                        LogiCandidateLink.validate(request, trip, entry)
                        AssignmentCandidateRuntime.get(app).owner()?.let { owner ->
                            candidates.linkLogiCompletion(owner, pkg, session.variant, AssignmentCandidateParser.hash(request.sourceCallId), entry)
                        }
                    }
                    CompletionReviewRuntime(app).observe(session, trip)
                    saveStatus.value = "운행 저장 완료"
                    showOverlay(session.key)
                    return@launch
                } catch (error: CancellationException) {
                    throw error
                } catch (error: HttpException) {
                    if (LogiSaveRetryPolicy.forHttp(error.code()) != LogiSaveFailureDisposition.RETRY) {
                        saveStatus.value = LogiSaveRetryPolicy.messageForHttp(error.code())
                        saved -= session.key
                        return@launch
                    }
                    saveStatus.value = "저장 재시도 중"
                } catch (error: Exception) {
                    if (error is IllegalArgumentException || LiveTestFence.preservesSession(error)) {
                        saveStatus.value = "저장 중단 · 서버 응답 확인 필요"
                        saved -= session.key
                        return@launch
                    }
                    saveStatus.value = "저장 재시도 중"
                }
                delay(delayMs)
                delayMs = (delayMs * 2).coerceAtMost(60_000L)
            }
        }
    }

    companion object {
        @Volatile private var current: LogiLifecycleRuntime? = null
        fun get(context: Context): LogiLifecycleRuntime = current ?: synchronized(this) {
            current ?: LogiLifecycleRuntime(context).also { current = it }
        }
    }
}

package com.synovia.callpointer.signal

import android.content.Context
import com.google.gson.Gson
import com.synovia.callpointer.data.local.CallIdentityLink
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.local.FieldWorkEventLog
import com.synovia.callpointer.data.local.LifecycleLog
import com.synovia.callpointer.data.local.ScreenTransitionLog
import com.synovia.callpointer.livetest.LiveTestFence
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The local capture log: trip stages, work events, call links and screen transitions, written in
 * order by one drain and handed on to the field test.
 */
class FieldCaptureLog private constructor(context: Context) {
    private val app = context.applicationContext
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val db = CallPointerDatabase.getInstance(app)
    val dao = db.fieldLogDao()
    val fieldTest = FieldTestRuntime.get(app)
    val status = MutableStateFlow("현장 로그 준비 중")
    internal val saltReady = CountDownLatch(1)
    /** Salt of the call refs, read or written by the drain before its first job; refs wait for it. */
    @Volatile var salt = ""
        set(value) { field = value; saltReady.countDown() }
    val queue = Channel<Job>(Channel.UNLIMITED)

    sealed class Job {
        data class Stage(val row: LifecycleLog) : Job()
        data class Event(val row: FieldWorkEventLog) : Job()
        data class Link(val row: CallIdentityLink) : Job()
        data class Transition(val row: ScreenTransitionLog) : Job()
        data class ContextResult(val id: String, val status: String, val calls: Int?, val deliveries: Int?, val reason: String?) : Job()
        data class Delete(val target: Int, val session: String?) : Job()
        data class End(val session: String, val result: String, val missing: String, val now: Long) : Job()
    }

    init {
        scope.launch { runDrain(app) }
    }

    /** Queues a job; nothing but deletes is taken while a live test is fenced. */
    fun enqueue(job: Job) {
        if (LiveTestFence.blocked && job !is Job.Delete) return
        FieldTelemetryHealth.queue.incrementAndGet()
        if (queue.trySend(job).isFailure) {
            FieldTelemetryHealth.queue.decrementAndGet()
            FieldTelemetryHealth.dropped.incrementAndGet()
        }
    }

    /** Kinds: 0 one trip's stages, 1 all stages, 2 events and links, 3 links. */
    fun delete(kind: Int, id: String?) = enqueue(Job.Delete(kind, id))

    private fun ref(app: SupportedCallApp, identity: String): String {
        saltReady.await()
        return app.name + ":" + AssignmentCandidateParser.hash("$salt|$identity").take(20)
    }

    private fun sessionId(session: CaptureSession): String = ref(
        session.app,
        session.identity.orderId ?: with(session.identity) { "$departure|$destination|$amount|$company|${session.started}" },
    )

    fun stage(session: CaptureSession, stage: CaptureStage, frame: CaptureFrame) {
        val now = System.currentTimeMillis()
        val id = sessionId(session)
        enqueue(Job.Stage(LifecycleLog(
            id = "$id:${stage.name}", sessionId = id, sourceApp = session.app.name, anonymizedCallRef = id,
            lifecycleStage = stage.name, observedAt = frame.tree.timestamp, packageName = frame.tree.packageName,
            sourceType = frame.event.name, amount = session.identity.amount,
            companyFieldPresent = session.identity.company.isNotBlank(), completionEvidenceCode = session.evidence.takeIf { it.isNotBlank() },
            lifecycleResult = "IN_PROGRESS", missingStages = "", createdAt = now, updatedAt = now,
        )))
    }

    fun end(session: CaptureSession, reason: CaptureEnd, summary: CaptureSummary) =
        enqueue(Job.End(sessionId(session), reason.name, summary.missing.joinToString(","), System.currentTimeMillis()))

    /** The call ref a LOGI route request carries as its live context. */
    fun routeCallRef(candidate: CallCandidate): String? =
        if (candidate.sourceApp == SupportedCallApp.LOGI) ref(candidate.sourceApp, overlayFingerprint(candidate)) else null

    /** Records a route time result as a work event of its call. */
    fun route(candidate: CallCandidate, routeTime: RouteTimeResult, verified: Boolean) {
        val now = System.currentTimeMillis()
        val callRef = ref(candidate.sourceApp, overlayFingerprint(candidate))
        enqueue(Job.Event(FieldWorkEventLog(
            routeTimeJson = Gson().toJson(routeTime.copy(cacheReceipt = null, locationParts = null)),
            logiVariant = candidate.logiVariant.name, id = UUID.randomUUID().toString(), eventId = "$callRef:ROUTE:${routeTime.pipelineLatencyMs}",
            sourceApp = candidate.sourceApp.name, eventType = if (verified) "ROUTE_VERIFIED" else "ROUTE_FAILED",
            observedAt = now, anonymizedCallRef = callRef, sourceType = candidate.sourceType.name,
            displayedAmount = candidate.priceWon?.toLong(), displayedUnit = candidate.displayedUnit,
            estimatedDriveMinutes = routeTime.estimatedDriveMinutes.takeIf { verified }, createdAt = now,
        )))
    }

    /** Records a call the engine graded (CALL_SEEN) or the driver chose (CALL_SELECTED) as a work event of its call. */
    fun call(eventType: String, candidate: CallCandidate, evaluation: CallSignalEvaluation? = null) {
        val now = System.currentTimeMillis()
        val callRef = ref(candidate.sourceApp, overlayFingerprint(candidate))
        enqueue(Job.Event(FieldWorkEventLog(
            iconVariant = candidate.iconVariant.wireValue, callmanerVariant = candidate.callmanerVariant.name, logiVariant = candidate.logiVariant.name,
            callType = candidate.callType ?: "UNKNOWN", id = UUID.randomUUID().toString(), eventId = "$callRef:$eventType",
            sourceApp = candidate.sourceApp.name, eventType = eventType, observedAt = now, anonymizedCallRef = callRef,
            sourceType = candidate.sourceType.name, confidence = candidate.confidence.name, signalLevel = evaluation?.signalLevel?.name,
            evaluationMode = evaluation?.evaluationMode?.name, displayedAmount = candidate.priceWon?.toLong(), displayedUnit = candidate.displayedUnit,
            amountBasis = candidate.amountBasis.name, estimatedDriveMinutes = candidate.estimatedMinutes, wonPerMinute = evaluation?.metrics?.wonPerMinute,
            pickupDistanceKm = candidate.distanceKm, distanceType = candidate.distanceType.name, paymentType = candidate.paymentType.name,
            createdAt = now, firstSeenAt = candidate.detectedAt, signalReasons = evaluation?.reasonCodes?.joinToString(","),
        )))
    }

    /** Records a window's change of screen (ScreenTransitionTracker.change) for the candidate that showed it. */
    fun transition(candidate: CallCandidate, change: Pair<ObservedScreen, ObservedScreen>, windowCount: Int, trigger: String) {
        val visible = CallDiagnostics.windowCandidates.visible
        enqueue(Job.Transition(ScreenTransitionLog(
            UUID.randomUUID().toString(), candidate.sourceApp.name, candidate.callType ?: "UNKNOWN", System.currentTimeMillis(),
            change.first.state, change.second.state, change.first.code, change.second.code, candidate.windowKey?.packageName.orEmpty(),
            null, candidate.sourceType.name, candidate.confidence.name, ref(candidate.sourceApp, overlayFingerprint(candidate)), null,
            visible.size > 1, visible.size, visible.map { SupportedCallApp.fromPackage(it.packageName).name }.distinct().joinToString(","),
            windowCount, trigger,
        )))
    }

    companion object {
        @Volatile var current: FieldCaptureLog? = null
            private set

        fun get(context: Context): FieldCaptureLog = current ?: synchronized(this) {
            current ?: FieldCaptureLog(context).also { current = it }
        }
    }
}

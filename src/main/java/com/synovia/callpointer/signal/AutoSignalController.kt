/*
 * Turns batches of parsed call candidates into at most one numbered overlay request, then tracks
 * that request until it is shown, fails, is cancelled or is closed. process evaluates candidates
 * through a cache, publishes them to a StateFlow, and runs gates in order: settings, permission,
 * eligibility, staleness, visibility, user-closed suppression and duplicate timing. The returned
 * request stays pending; the caller checks canDeliver or deliverySkipReason, then reports shown,
 * failed, closeByUser or detached. The displayed fingerprint, pending request and several bounded
 * maps carry decisions from one process call to the next.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.signal.parsing.CallTextNormalizer
import java.security.MessageDigest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * A candidate timestamped in the future also counts as stale; with the default 15_000 limit,
 * wallNow 20_000 and detectedAt 4_000 give 16_000 > 15_000, so it is stale.
 */
internal fun CallCandidate.isStale(wallNow: Long, maxAgeMs: Long = AutoOverlayConfig().candidateMaxAgeMs): Boolean =
    detectedAt > wallNow || wallNow - detectedAt > maxAgeMs

/**
 * JvmName is required because the extension above compiles to the same JVM signature as this
 * function.
 */
@JvmName("isStaleOf") internal fun isStale(candidate: CallCandidate, wallNow: Long, maxAgeMs: Long = AutoOverlayConfig().candidateMaxAgeMs): Boolean = candidate.isStale(wallNow, maxAgeMs)

@JvmName("overlayFingerprintOf") internal fun overlayFingerprint(candidate: CallCandidate): String = candidate.overlayFingerprint()

/**
 * Builds a content identity that leaves out detectedAt, interactionAt, windowKey, status and
 * confidence, so the same call seen again maps to the same fingerprint.
 */
internal fun CallCandidate.overlayFingerprint(): String {
    val baseParts = listOfNotNull(
        if (sourceApp == SupportedCallApp.CALLMANER) "callmanerVariant=${callmanerVariant.name}" else null,
        if (sourceApp == SupportedCallApp.ICON) "iconVariant=${iconVariant.wireValue}" else null,
        if (sourceApp == SupportedCallApp.LOGI && logiVariant in setOf(LogiVariant.D2, LogiVariant.D3)) "logiVariant=${logiVariant.name}" else null,
        sourceApp.name,
        CallTextNormalizer.normalize(departure),
        CallTextNormalizer.normalize(destination),
        priceWon.toString(),
        estimatedMinutes.toString(),
        sourceType.name,
        distanceKm.toString(),
        paymentType.name,
    )

    // Append optional fields only when present.
    val optionalParts = listOfNotNull(
        displayedUnit?.let { "displayedUnit=$it" },
        amountBasis.takeIf { it != SignalAmountBasis.UNKNOWN }?.let { "amountBasis=$it" },
        displayedAmount?.let { "displayedAmount=$it" },
        callType?.let { "callType=$it" },
        distanceType.takeIf { it != DistanceType.UNKNOWN }?.let { "distanceType=$it" },
        if (pickupDistanceIsStraightLine) "pickupStraight=true" else null,
        destinationCoordinate?.let { "destinationCoordinate=$it" },
    )
    val fields = baseParts + optionalParts

    val digest = MessageDigest.getInstance("SHA-256")
    // Length-prefix each field so different splits cannot produce the same input.
    val input = fields.joinToString("") { "${it.length}:$it" }
    // Each digest byte becomes two lowercase hex digits, giving a 64-character string.
    return digest.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

/**
 * onEvaluated fires only when the engine actually evaluates a candidate, not on cache hits.
 */
class AutoSignalController(private val config: AutoOverlayConfig = AutoOverlayConfig(),
                           private val engine: CallSignalEngine = CallSignalEngine(),
                           private val onEvaluated: (CallSignalEvaluation) -> Unit = {}) {
    // pending is the request returned by process and not yet shown, failed or cancelled; sequence
    // makes request ids increase from 1.
    private val mutable = MutableStateFlow(AutoSignalState()); val state: StateFlow<AutoSignalState> = mutable.asStateFlow(); private var pending: AutoOverlayRequest? = null; private var sequence = 0L
    // attempts keeps the last request time per fingerprint, suppressed keeps the time until which
    // a closed call stays hidden, closedLogi holds closed LOGI calls until they are explicitly
    // reselected, and newestRequestedAt blocks candidates older than the last request.
    private val attempts = linkedMapOf<String, Long>(); private val suppressed = linkedMapOf<String, Long>(); private val closedLogi = linkedSetOf<String>(); private var newestRequestedAt = Long.MIN_VALUE
    // popupEpisodes maps an app and window to the fingerprint and first detection time of its
    // popup; cache is keyed by the whole candidate.
    private val popupEpisodes = linkedMapOf<String, Pair<String, Long>>(); private val cache = linkedMapOf<CallCandidate, CallSignalEvaluation>(); var lastSkipReason: String? = null; private set
    // now drives the duplicate and suppression timers, while wallNow is compared with detectedAt
    // for staleness; a null visibleWindows switches matching to the foreground app and ordering to
    // detectedAt.
    fun process(candidates: List<CallCandidate>, settings: SignalAutomationSettings, permission: Boolean, now: Long, allowOverlay: Boolean = true, wallNow: Long, foregroundApp: SupportedCallApp, visibleWindows: Set<CallWindowKey>? = null, explicitSelection: String? = null): AutoOverlayRequest? {
        lastSkipReason = null
        if (!settings.loaded || !settings.read) { lastSkipReason = "SETTINGS_DISABLED"; cancelPending(); status(if (!settings.loaded) "자동 설정 읽는 중" else "자동 판독 OFF"); return null }
        val popupSeen = candidates.filter { it.sourceType in setOf(CandidateSource.POPUP, CandidateSource.ICON_DETAIL, CandidateSource.LOGI_ALLOCATION, CandidateSource.TMAP_PRE_ACCEPT, CandidateSource.KAKAO_PRE_ACCEPT) }.map { "${it.sourceApp}:${it.windowKey}" }.toSet()
        // Dropping windows without a popup-style candidate means a popup that reappears later gets
        // a fresh detection time.
        popupEpisodes.keys.retainAll(popupSeen)
        // Popup-style candidates keep the first detection time while the same content stays in the same window
        val evaluated = candidates.map { c -> val popupKind = c.sourceType in setOf(CandidateSource.POPUP, CandidateSource.ICON_DETAIL, CandidateSource.LOGI_ALLOCATION, CandidateSource.TMAP_PRE_ACCEPT, CandidateSource.KAKAO_PRE_ACCEPT); val window = "${c.sourceApp}:${c.windowKey}"; val content = overlayFingerprint(c); val existing = popupEpisodes[window]?.takeIf { it.first == content }; val stable = c.copy(detectedAt = if (popupKind) existing?.second ?: c.detectedAt else c.detectedAt).also { if (popupKind) popupEpisodes[window] = content to it.detectedAt }; cache.getOrPut(stable) { engine.evaluate(stable).also { onEvaluated(it) } } }
        // LinkedHashMap iteration starts with the oldest insertion, so the oldest entries go
        // first.
        while (cache.size > 40) cache.remove(cache.keys.first())
        // The newest evaluation of each fingerprint wins, and the list is capped at 20.
        if (evaluated.isNotEmpty()) mutable.value = mutable.value.copy(recent = (evaluated + mutable.value.recent).distinctBy { overlayFingerprint(it.candidate) }.take(20), latest = evaluated.first())
        // Evaluations are still published when overlays are off; allowOverlay false returns
        // without cancelling pending or changing status.
        if (!settings.overlay) { lastSkipReason = "SETTINGS_DISABLED"; cancelPending(); status("자동 오버레이 OFF · 판독만"); return null }; if (!permission) { lastSkipReason = "PERMISSION_MISSING"; cancelPending(); status("오버레이 권한 필요"); return null }; if (!allowOverlay) return null
        // An explicit LOGI row selection overrides every other ordering once its fingerprint
        // matches explicitSelection.
        val explicitLogi = evaluated.firstOrNull { overlayFingerprint(it.candidate) == explicitSelection && it.candidate.sourceApp == SupportedCallApp.LOGI && it.candidate.sourceType == CandidateSource.CLICKED_ROW && eligible(it.candidate) }
        val eligibleList = evaluated.filter { eligible(it.candidate) && it.candidate.priceWon?.let { n -> n > 0 } == true && it.candidate.departure.isNotBlank() && it.candidate.destination.isNotBlank() }
        // With window data, it picks the first fresh, visible, unsuppressed candidate that is not
        // already displayed and is no older than the last request; otherwise it takes the first
        // eligible one, so later gates record why it was rejected.
        val active = explicitLogi ?: visibleWindows?.let { windows -> eligibleList.firstOrNull { val c = it.candidate; val fp = overlayFingerprint(c); c.windowKey in windows && !isStale(c, wallNow, config.candidateMaxAgeMs) && c.interactionAt >= newestRequestedAt && fp != mutable.value.display?.fingerprint && (suppressed[fp]?.let { until -> now >= until } ?: true) } } ?: eligibleList.firstOrNull()
        if (active == null) {
            lastSkipReason = "NO_ACTIVE_CANDIDATE"
            cancelPending()
            status("허용된 HIGH 선택 콜 대기"); return null
        }
        if (isStale(active.candidate, wallNow, config.candidateMaxAgeMs)) {
            lastSkipReason = "STALE"
            // An older pending request is cancelled only if it has itself gone stale.
            if (pending?.evaluation?.candidate?.let { isStale(it, wallNow, config.candidateMaxAgeMs) } == true) cancelPending()
            status("오래된 콜 · 자동 표시 생략")
            return null
        }
        val activeTime = if (visibleWindows == null) active.candidate.detectedAt else active.candidate.interactionAt
        if (activeTime < newestRequestedAt) { lastSkipReason = "STALE"; status("이전 관찰 콜 · 자동 갱신 생략"); return null }
        val activeWindowVisible = if (visibleWindows != null) active.candidate.windowKey in visibleWindows else active.candidate.sourceApp == foregroundApp
        if (!activeWindowVisible) {
            lastSkipReason = "WRONG_WINDOW"
            cancelPending()
            status("현재 앱과 다른 콜 · 자동 표시 생략"); return null
        }
        val fp = overlayFingerprint(active.candidate)
        // Reselecting a LOGI row clears every block on it, which lets the duplicate check below
        // pass.
        if (explicitLogi === active) { closedLogi.remove(fp); suppressed.remove(fp); attempts.remove(fp); pending = null }
        if (fp in closedLogi) { lastSkipReason = "SUPPRESSED"; status("사용자 재선택 대기"); return null }
        // Expired suppressions are purged using now before the lookup.
        suppressed.entries.removeAll { now >= it.value }; if (suppressed.containsKey(fp)) { lastSkipReason = "SUPPRESSED"; status("직접 닫은 콜 재표시 억제 중"); return null }
        if (active !== explicitLogi && (mutable.value.display?.fingerprint == fp || pending?.fingerprint == fp)) { lastSkipReason = "DUPLICATE"; status("동일 콜 표시 중 · 중복 생략"); return null }
        // With a 3_000 window and a last attempt at 10_000, now 12_500 is skipped, while 13_000
        // passes.
        val lastAttempt = attempts[fp]; if (lastAttempt != null && now - lastAttempt < config.duplicateWindowMs) { lastSkipReason = "DUPLICATE"; status("동일 콜 3초 중복 억제"); return null }
        // attempts is capped at 100 entries, and the oldest ones are evicted first.
        attempts[fp] = now; newestRequestedAt = if (visibleWindows == null) active.candidate.detectedAt else active.candidate.interactionAt; while (attempts.size > 100) attempts.remove(attempts.keys.first())
        sequence++; return AutoOverlayRequest(sequence, fp, active).also { pending = it; status("자동 오버레이 요청") }
    }
    fun referenceRateLevel(rate: Double?) = engine.levelForRate(rate)
    // Confidence must equal the configured level exactly, and LOGI also accepts LOGI_ALLOCATION
    // besides its configured source.
    fun eligible(c: CallCandidate) = c.status == CandidateStatus.SUCCESS && c.confidence == config.allowedConfidence && (config.allowedSources[c.sourceApp] == c.sourceType || c.sourceApp == SupportedCallApp.LOGI && c.sourceType == CandidateSource.LOGI_ALLOCATION)
    fun isPending(id: Long, settings: SignalAutomationSettings) = settings.loaded && settings.read && settings.overlay && pending?.id == id
    // Returns true in exactly the cases where deliverySkipReason returns null.
    fun canDeliver(id: Long, settings: SignalAutomationSettings, wallNow: Long, foregroundApp: SupportedCallApp, visibleWindows: Set<CallWindowKey>? = null) = pending?.let { isPending(id, settings) && !isStale(it.evaluation.candidate, wallNow, config.candidateMaxAgeMs) && (if (visibleWindows != null) it.evaluation.candidate.windowKey in visibleWindows else it.evaluation.candidate.sourceApp == foregroundApp) } == true
    fun deliverySkipReason(id: Long, settings: SignalAutomationSettings, wallNow: Long, foregroundApp: SupportedCallApp, visibleWindows: Set<CallWindowKey>?): String? {
        if (!settings.loaded || !settings.read || !settings.overlay) return "SETTINGS_DISABLED"; val active = pending ?: return "NO_ACTIVE_CANDIDATE"; if (active.id != id) return "WRONG_FINGERPRINT"; if (isStale(active.evaluation.candidate, wallNow, config.candidateMaxAgeMs)) return "STALE"; if (visibleWindows != null && active.evaluation.candidate.windowKey !in visibleWindows) return "WRONG_WINDOW"; if (visibleWindows == null && active.evaluation.candidate.sourceApp != foregroundApp) return "WRONG_APP_FOREGROUND"; return null
    }
    // Route updates apply only to the overlay already on screen when no new request is waiting.
    fun canUpdateRoute(fingerprint: String) = pending == null && mutable.value.display?.fingerprint == fingerprint
    fun shown(display: OverlayDisplay, now: Long) { pending = null; mutable.value = mutable.value.copy(display = display, lastShownAt = now, status = if (display.automatic) "자동 오버레이 표시 중" else "수동 오버레이 표시 중") }
    // Closing at 50_000 with the default 20_000 hides that call until 70_000; a LOGI call found in
    // recent is blocked until explicit reselection, whatever the time.
    fun closeByUser(now: Long) { mutable.value.display?.fingerprint?.let { f -> suppressed[f] = now + config.closeSuppressionMs; mutable.value.recent.firstOrNull { it.candidate.sourceApp == SupportedCallApp.LOGI && overlayFingerprint(it.candidate) == f }?.let { closedLogi += f } }; while (suppressed.size > 100) suppressed.remove(suppressed.keys.first()); pending = null; mutable.value = mutable.value.copy(display = null, status = "사용자 닫기 · 같은 콜 재표시 억제") }
    // Unlike closeByUser, this adds no suppression, so the same call may be requested again.
    fun detached() { mutable.value = mutable.value.copy(display = null) }
    fun cancelPending() { pending = null }
    // Pending is kept while settings are still loading, because only read and overlay are checked.
    fun configured(settings: SignalAutomationSettings) { if (!settings.read || !settings.overlay) cancelPending(); status(if (!settings.loaded) "자동 설정 읽는 중" else if (!settings.read) "자동 판독 OFF" else if (!settings.overlay) "자동 오버레이 OFF · 판독만" else "허용된 HIGH 선택 콜 대기") }
    fun failed() { pending = null; status("자동 오버레이 시작 실패 · 시스템 제한/권한 확인") }
    // Timers, attempts and closed LOGI blocks survive this reset.
    fun clearEvaluations() { cache.clear(); popupEpisodes.clear(); mutable.value = mutable.value.copy(recent = emptyList(), latest = null) }
    // Skipping equal text avoids emitting a redundant state.
    private fun status(text: String) { if (mutable.value.status != text) mutable.value = mutable.value.copy(status = text) }
}

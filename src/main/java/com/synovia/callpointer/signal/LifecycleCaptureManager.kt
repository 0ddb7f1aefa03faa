package com.synovia.callpointer.signal

/**
 * Holds the passive capture sessions of assignment-to-completion flows and reports their stages
 * and ends through the callbacks its owner sets.
 */
class LifecycleCaptureManager {
    var onStage: (CaptureSession, CaptureStage, CaptureFrame) -> Unit = { _, _, _ -> }
    var onEnd: (CaptureSession, CaptureEnd, CaptureSummary) -> Unit = { _, _, _ -> }
    private val sessions = linkedMapOf<String, CaptureSession>()

    /**
     * Takes one screen of [app] with the trip it shows at [stage] (null identity or stage: no trip). A
     * trip's session opens on its ASSIGNED screen and reports the first frame of each stage; once the
     * completion result is held, the next screen unlike the result's is its POST_COMPLETE frame and ends
     * it. A trip the app no longer shows ends too, as COMPLETED if its result was held, else CANCELLED.
     */
    fun observe(app: SupportedCallApp, identity: CaptureIdentity?, stage: CaptureStage?, frame: CaptureFrame, evidence: String) = synchronized(this) {
        val now = frame.tree.timestamp
        val key = identity?.let { "${app.name}:${it.orderId ?: it}" }
        sessions.filter { (k, s) -> s.app == app && k != key }.forEach { (k, s) ->
            end(k, s, if (CaptureStage.COMPLETION_RESULT in s.frames) CaptureEnd.COMPLETED else CaptureEnd.CANCELLED, now)
        }
        if (key == null || identity == null || stage == null) return@synchronized
        val held = sessions[key] ?: CaptureSession(app, identity, now, now, "", emptyMap()).takeIf { stage == CaptureStage.ASSIGNED } ?: return@synchronized
        val result = held.frames[CaptureStage.COMPLETION_RESULT]
        val at = if (result == null) stage else CaptureStage.POST_COMPLETE
        if (at in held.frames || result?.tree?.fingerprint == frame.tree.fingerprint) return@synchronized
        val session = held.copy(lastSeen = now, evidence = evidence.ifBlank { held.evidence }, frames = held.frames + (at to frame))
        sessions[key] = session
        onStage(session, at, frame)
        if (at == CaptureStage.POST_COMPLETE) end(key, session, CaptureEnd.COMPLETED, now)
    }

    /** Drops the session and reports its end; the intake carries no settlement, so that stays empty. */
    private fun end(key: String, session: CaptureSession, reason: CaptureEnd, now: Long) {
        sessions.remove(key)
        onEnd(session, reason, CaptureSummary(
            session.app, AssignmentCandidateParser.hash(key).take(20), session.started, now, reason,
            session.frames.getValue(CaptureStage.ASSIGNED).tree.fingerprint, session.evidence.ifBlank { null },
            session.frames.mapValues { (_, f) -> f.tree.nodes.map { it.viewId }.filter { it.isNotBlank() } },
            with(session.identity) { setOfNotNull("orderId".takeIf { orderId != null }, "amount".takeIf { amount != null }, "company".takeIf { company.isNotBlank() }) },
            session.identity.amount, emptyMap(), CaptureStage.entries.filter { it !in session.frames }.map { it.name },
        ))
    }

    fun clear() = synchronized(this) { sessions.clear() }
}

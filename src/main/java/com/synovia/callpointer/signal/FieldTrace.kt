package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.ledger.LedgerEntry
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Field-test traces: refs that tie one call's overlay, route, trip and ledger events together.
 * Every trace goes out through FieldTestRuntime.trace, which drops it unless the user consented.
 */
object FieldTrace {
    private val emitted = AtomicLong()
    private val timedOut = AtomicLong()
    /** Overlay refs waiting for their card: ref to (trace, requested at). */
    private val overlays = LinkedHashMap<String, Pair<TraceContext?, Long>>()

    private fun ref(prefix: String, value: String): String = prefix + MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    private fun send(fields: Map<String, Any?>) {
        val runtime = FieldTestRuntime.current ?: return
        emitted.incrementAndGet()
        runtime.trace(fields + mapOf("kind" to "trace", "observedAt" to System.currentTimeMillis(), "schemaVersion" to 3))
    }

    fun health(): Map<String, Any?> = mapOf(
        "traceEmitted" to emitted.get(),
        "traceOverlayTimedOut" to timedOut.get(),
        "traceOverlayWaiting" to synchronized(overlays) { overlays.size },
    )

    /** Overlay requests without a card after 10 s are reported as timed out. */
    fun tick(now: Long = System.currentTimeMillis()) {
        val expired = synchronized(overlays) {
            overlays.filterValues { now - it.second > 10_000 }.toList().onEach { overlays.remove(it.first) }
        }
        expired.forEach { (ref, value) ->
            timedOut.incrementAndGet()
            emit(value.first, "OVERLAY", "STATUS", "TIMEOUT", extra = mapOf("overlayRef" to ref))
        }
    }

    fun observe(tree: CallScreenSnapshot, candidate: CallCandidate?, event: CaptureEvent) = send(
        mapOf(
            "traceKind" to "SCREEN", "sourceApp" to tree.sourceApp.name, "event" to event.name,
            "screenStructureHash" to ScreenStructureHash.of(tree, ""), "windowNodeCount" to tree.nodes.size,
            "candidateSource" to candidate?.sourceType?.name, "candidateStatus" to candidate?.status?.name,
        ),
    )

    /** Assignment and completion events are traced with priority 2. */
    fun business(sessionId: String, eventType: String, result: String, code: String) = send(
        mapOf("traceKind" to "BUSINESS", "sessionRef" to ref("ss_", sessionId), "eventType" to eventType,
            "result" to result, "failureCode" to code, "priority" to 2),
    )

    fun link(pre: String, assigned: String) = send(
        mapOf("traceKind" to "LINK", "preAssignCallRef" to pre, "assignedCallRef" to assigned),
    )

    fun emit(
        trace: TraceContext?,
        kind: String,
        action: String,
        result: String,
        failureCode: String = "NONE",
        extra: Map<String, Any?> = emptyMap(),
    ) = send(
        mapOf("traceKind" to kind, "action" to action, "result" to result, "failureCode" to failureCode,
            "traceRef" to trace?.traceRef, "sessionRef" to trace?.sessionRef,
            "completionAttemptRef" to trace?.completionAttemptRef) + extra,
    )

    /** Opens an overlay trace and returns its ref. */
    fun overlayRequest(trace: TraceContext?, mode: String): String? {
        val overlayRef = "ov_" + UUID.randomUUID().toString().take(12)
        synchronized(overlays) {
            overlays[overlayRef] = trace to System.currentTimeMillis()
            while (overlays.size > 32) overlays.remove(overlays.keys.first())
        }
        emit(trace, "OVERLAY", mode, "REQUESTED", extra = mapOf("overlayRef" to overlayRef))
        return overlayRef
    }

    fun overlay(ref: String?, status: String, extra: Map<String, Any?> = emptyMap()) {
        ref ?: return
        val trace = synchronized(overlays) {
            overlays[ref]?.first.also { if (status in setOf("RENDERED", "VALIDATED", "CLOSED")) overlays.remove(ref) }
        }
        emit(trace, "OVERLAY", "STATUS", status, extra = extra + ("overlayRef" to ref))
    }

    /** The refs a LOGI completion report carries. */
    fun session(session: LogiSession): TraceContext? = TraceContext(
        traceRef = ref("tr_", session.key),
        sessionRef = ref("ss_", session.key + ":" + session.observedAt),
        completionAttemptRef = session.completedAt?.let { ref("ca_", session.key + ":" + it) },
    )

    fun ledgerAction(app: String, variant: String, reason: String) = send(
        mapOf("traceKind" to "LEDGER", "action" to reason, "result" to "REQUESTED", "sourceApp" to app, "variant" to variant),
    )

    fun ledgerAction(entry: LedgerEntry, semantic: String) = send(
        mapOf("traceKind" to "LEDGER", "action" to semantic, "result" to "REQUESTED", "sourceApp" to entry.sourceApp.name,
            "variant" to entry.variant, "traceRef" to entry.traceRef, "sessionRef" to entry.sessionRef,
            "completionAttemptRef" to entry.completionAttemptRef),
    )

    fun ledgerResult(entry: LedgerEntry, result: String, code: String = "NONE") = ledgerResult(
        entry.sourceApp.name, entry.variant, entry.traceRef, entry.sessionRef, entry.completionAttemptRef, result, code,
    )

    fun ledgerResult(
        app: String,
        variant: String,
        traceRef: String?,
        sessionRef: String?,
        completionAttemptRef: String?,
        result: String,
        code: String = "NONE",
    ) = send(
        mapOf("traceKind" to "LEDGER", "action" to "RESULT", "result" to result, "failureCode" to code,
            "sourceApp" to app, "variant" to variant, "traceRef" to traceRef, "sessionRef" to sessionRef,
            "completionAttemptRef" to completionAttemptRef),
    )
}

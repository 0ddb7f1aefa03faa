/*
 * Drains the field log's job queue: it first loads or creates a persisted salt and purges expired
 * rows, then applies each queued job to the DAO and forwards the resulting rows to fieldTest. Each
 * job decrements the shared queue counter, and a failing job only sets the status, so later jobs
 * still run.
 */
package com.synovia.callpointer.signal

import android.content.Context
import com.synovia.callpointer.signal.FieldCaptureLog.Job
import java.io.File
import java.util.UUID

// 직렬 큐 drain. 저장/삭제 작업을 순서대로 비운다.
internal suspend fun FieldCaptureLog.runDrain(context: Context) {
    try {
        val secretFile = File(context.noBackupFilesDir, "field_capture_salt")
        // The salt is kept across restarts in noBackupFilesDir, and a random UUID is written only
        // when the file is absent.
        salt = if (secretFile.exists()) secretFile.readText() else UUID.randomUUID().toString().also { secretFile.writeText(it) }
        dao.cleanup(System.currentTimeMillis()); status.value = "현장 로그 준비 완료"
    } catch (e: Exception) { saltReady.countDown(); status.value = "현장 로그 초기화 실패" }
    // Cleanup runs after every job that succeeds, not only at start.
    for (job in queue) { try { FieldTelemetryHealth.queue.decrementAndGet(); when (job) {
        is Job.Stage -> { dao.stage(job.row); fieldTest.enqueue(job.row.id, FieldTestDtos.lifecycle(job.row)) }
        is Job.Event -> {
            // A -1 result counts as a rejected duplicate, so nothing is forwarded.
            val accepted = dao.event(job.row) != -1L
            if (accepted) fieldTest.enqueue(job.row.id, FieldTestDtos.event(job.row))
            if (job.row.eventType in setOf("CALL_ASSIGNED", "COMPLETION_SUCCESS")) FieldTrace.business(job.row.sessionId.orEmpty(), job.row.eventType, if (accepted) "EMITTED" else "SKIPPED", if (accepted) "NONE" else "DUPLICATE")
        }
        is Job.Link -> {
            // Tracing is wrapped so that its failure cannot skip the binding.
            dao.link(job.row); runCatching { FieldTrace.link(job.row.preAssignCallRef, job.row.assignedCallRef) }
            dao.bindCall(job.row.sourceApp, job.row.preAssignCallRef, job.row.assignedCallRef)
            // Runs after bindCall, so the returned events are forwarded again once bound.
            dao.boundEvents(job.row.sourceApp, job.row.preAssignCallRef, job.row.assignedCallRef).forEach { fieldTest.enqueue(it.id, FieldTestDtos.event(it)) }
        }
        is Job.Transition -> { db.fieldTestDao().transition(job.row); db.fieldTestDao().pruneTransitions(System.currentTimeMillis() - 30L * 86_400_000L); fieldTest.enqueue(job.row.transitionUuid, FieldTestDtos.transition(job.row)) }
        is Job.ContextResult -> { dao.context(job.id, job.status, job.calls, job.deliveries, job.reason); dao.eventById(job.id)?.let { fieldTest.enqueue(it.id, FieldTestDtos.event(it)) } }
        is Job.Delete -> when (job.target) { 0 -> dao.deleteSession(requireNotNull(job.session)); 1 -> dao.deleteStages(); 2 -> { dao.deleteEvents(); dao.deleteLinks() }; else -> dao.deleteLinks() }
        is Job.End -> { dao.finish(job.session, job.result, job.missing, job.now); dao.sessionStages(job.session).forEach { fieldTest.enqueue(it.id, FieldTestDtos.lifecycle(it)) } }
    }; dao.cleanup(System.currentTimeMillis()) } catch (e: Exception) {
        // Only Event jobs record a failure trace, and the job is dropped.
        if (job is Job.Event) runCatching { FieldTrace.business(job.row.sessionId.orEmpty(), job.row.eventType, "FAILED", "LOCAL_WRITE_FAILED") }
        status.value = "현장 로그 저장 실패 · 원문 재시도 없음"
    } }
}

/*
 * Runs a consent-gated telemetry pipeline for field testing. trace and observe push events into
 * bounded channels, and background consumers pass them to enqueue. enqueue stamps identifiers, a
 * revision time and version fields, then stores each event as a pending database row. The worker
 * loop started by startWorker uploads those rows in byte-limited batches with a heartbeat,
 * acknowledges the rows the server accepted, and backs off on errors. enable, disable and the
 * initial load take the controls mutex and compare against generation, so an operation that a
 * newer one has overtaken does nothing.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.local.FieldTestPending
import com.synovia.callpointer.data.local.FieldTraceLog
import com.synovia.callpointer.livetest.LiveTestFence
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/**
 * The constructor is private, so instances come only from the companion get. Only the application
 * context is kept, so any Context may be passed.
 */
class FieldTestRuntime private constructor(context: Context) {
    private val app = context.applicationContext
    /**
     * SupervisorJob keeps a failing child, such as a consumer, the housekeeping loop or the
     * worker, from cancelling its siblings.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The file lives in noBackupFilesDir, which Android excludes from automatic backup, so the
     * consent state and install id stay on this device.
     */
    private val prefs: DataStore<Preferences> = PreferenceDataStoreFactory.create(scope = scope) {
        File(app.noBackupFilesDir, "field_test.preferences_pb")
    }
    private val dao = CallPointerDatabase.getInstance(app).fieldTestDao()
    private val tokens = TokenStorage(app)
    private val gson = Gson()
    /**
     * enqueue and the worker capture this value and compare the whole object later, so a consent
     * change made during their slow steps makes them stop.
     */
    val consent = MutableStateFlow(FieldTestConsent())
    /**
     * This is true while an enable is in flight. Only the operation whose generation still matches
     * clears it, and disable clears it directly.
     */
    val busy = MutableStateFlow(false)
    val status = MutableStateFlow("현장 테스트 참여 OFF")
    /**
     * active is written by enable, disable and the worker, and read by consumer coroutines on IO
     * threads. It is the gate that is checked before and after slow steps.
     */
    @Volatile
    private var active = false
    /**
     * startWorker cancels the previous job before launching a new loop.
     */
    private var worker: Job? = null
    /**
     * The mutex serializes the initial load, enable and the locked tail of disable, so their
     * preference writes and consent updates do not interleave.
     */
    private val controls = Mutex()
    /**
     * Each enable or disable increments this counter and remembers its new value. A launched step
     * gives up once the counter no longer matches.
     */
    private val generation = AtomicLong()
    /**
     * This holds the last revision stamp issued. It is guarded by synchronized(this) in enqueue.
     */
    private var revision = 0L
    internal val enabledKey = booleanPreferencesKey("enabled")
    internal val ownerKey = longPreferencesKey("owner")
    internal val sinceKey = longPreferencesKey("since")
    internal val installKey = stringPreferencesKey("install")
    internal val consentVersionKey = stringPreferencesKey("consentVersion")
    /**
     * This maps each window to the time of its last parser report. observe trims it to 8 entries.
     */
    private val qualityTimes = LinkedHashMap<CallWindowKey, Long>()
    private val externalVersions = LinkedHashMap<String, Map<String, Any>>()
    /**
     * There are three bounded channels, one each for priority-2 traces, other traces and parser
     * reports. Each has its own consumer, so a backlog in one does not hold up the others.
     * Producers use trySend, so when a channel is full the event is dropped and counted instead of
     * suspending the caller.
     */
    private val importantTraceQueue = Channel<Pair<String, MutableMap<String, Any?>>>(128)
    private val traceQueue = Channel<Pair<String, MutableMap<String, Any?>>>(192)
    private val telemetryQueue = Channel<Pair<String, MutableMap<String, Any?>>>(128)
    internal val bindingKey = stringPreferencesKey("binding")
    init {
        // Each pair goes through enqueue, and any Exception counts as a drop. The finally block
        // undoes the gauge increment the producer made, whether the call succeeded or failed.
        scope.launch { for ((id, fields) in importantTraceQueue) { try { try { enqueue(id, fields) } catch (error: Exception) { FieldTelemetryHealth.dropped.incrementAndGet() } } finally { FieldTelemetryHealth.queue.decrementAndGet() } } }
        scope.launch {
            while (scope.isActive) {
                // Every 60 seconds, pending rows older than 30 days (30 × 86,400,000 =
                // 2,592,000,000 ms) are pruned.
                delay(60_000); dao.prunePending(System.currentTimeMillis() - 30L * 86_400_000L)
                val count = dao.pendingCount(consent.value.owner)
                // Queue-count events go through enqueue, so the usual consent and policy checks
                // still apply.
                if (FieldTelemetryHealth.shouldReportQueue(count)) enqueue("queue:count=$count", mutableMapOf<String, Any?>("kind" to "queue", "queueCount" to count, "schemaVersion" to 3, "observedAt" to System.currentTimeMillis()))
            }
        }
        scope.launch { for ((id, fields) in traceQueue) { try { try { enqueue(id, fields) } catch (error: Exception) { FieldTelemetryHealth.dropped.incrementAndGet() } } finally { FieldTelemetryHealth.queue.decrementAndGet() } } }
        scope.launch { for ((id, fields) in telemetryQueue) { try { try { enqueue(id, fields) } catch (error: Exception) { FieldTelemetryHealth.dropped.incrementAndGet() } } finally { FieldTelemetryHealth.queue.decrementAndGet() } } }
        // The value is captured before launching, so an enable or disable called while the load is
        // still running makes the load skip writing consent.
        val startGeneration = generation.get()
        scope.launch {
            controls.withLock { try {
                // On the first run a random install id is created and saved. enable reuses it
                // afterwards.
                val p = prefs.data.first(); val install = p[installKey] ?: UUID.randomUUID().toString().also { value -> prefs.edit { it[installKey] = value } }
                // A newer enable/disable already took over
                if (generation.get() != startGeneration) return@withLock
                // Missing keys fall back to false, 0 and empty strings.
                consent.value = FieldTestConsent(p[enabledKey] ?: false, p[ownerKey] ?: 0L, p[sinceKey] ?: 0L, install, p[bindingKey] ?: "", p[consentVersionKey] ?: "")
                // A stored consent with any version other than FIELD_TEST_CONSENT_V3 is switched
                // off in memory and its pending rows are cleared, so the user has to enable again.
                if (consent.value.enabled && consent.value.version != "FIELD_TEST_CONSENT_V3") { consent.value = consent.value.copy(enabled = false); dao.clearPending()
                    status.value = "품질 진단 항목 확대 · 참여 재동의 필요" }
                active = consent.value.enabled
                if (active) startWorker()
            } catch (error: Exception) {
                status.value = "참여 설정 읽기 실패 · 업로드 중지"
            } }
        }
    }

    /**
     * This returns the lowercase hex SHA-256 of the token, 64 characters long. Storing the hash
     * lets the worker and disable tell whether the current login still matches the one consent was
     * given under, without keeping the token itself.
     */
    private fun binding(token: String) = MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * enable confirms the login through the me endpoint. A missing token, an unsuccessful
     * response, a null user, or an id that is null or not above 0 all end in the login-failure
     * status. The existing install id is kept when it is not blank.
     */
    fun enable() {
        busy.value = true; val operation = generation.incrementAndGet(); scope.launch {
            controls.withLock {
            try {
                val token = tokens.peekToken() ?: error("login")
                val response = RetrofitProvider.authApi.me("Bearer $token")
                val user = (response.user ?: error("login")).id?.takeIf { response.success && it > 0 } ?: error("login")
                val install = consent.value.install.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString()
                val tokenBinding = binding(token); val next = FieldTestConsent(
                    true, user, System.currentTimeMillis(), install,
                    tokenBinding, "FIELD_TEST_CONSENT_V3"
                )
                // This check comes after the network call, because a disable or another enable may
                // have started while the call was running.
                if (generation.get() != operation) return@withLock
                // Pending rows are cleared before the new consent is saved, so nothing queued
                // earlier is uploaded under the new owner and time.
                dao.clearPending(); prefs.edit { it[enabledKey] = true; it[ownerKey] = user; it[sinceKey] = next.since; it[installKey] = install; it[bindingKey] = tokenBinding; it[consentVersionKey] = "FIELD_TEST_CONSENT_V3" }
                // If the operation was overtaken during the write, only the enabled flag is
                // reverted. The in-memory state is left to the newer operation.
                if (generation.get() != operation) { prefs.edit { it[enabledKey] = false }; return@withLock }
                consent.value = next
                active = true
                startWorker()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                status.value = "로그인 확인 실패 · 참여 OFF"
            } finally {
                if (generation.get() == operation) busy.value = false
            }
        } } }

    /**
     * disable stops things in memory at once, so enqueue and the worker halt before the locked
     * tail runs. stopAt is never earlier than since + 1: for example, with since = 1000 and a
     * clock reading 900, stopAt is 1001.
     */
    fun disable() {
        val operation = generation.incrementAndGet()
        val old = consent.value; val stopAt = maxOf(System.currentTimeMillis(), old.since + 1)
        busy.value = false; active = false
        worker?.cancel(); consent.value = consent.value.copy(enabled = false)
        // The tail repeats the in-memory reset because the initial load or an enable that had
        // already passed its generation check may have turned things back on before the lock was
        // free.
        scope.launch { controls.withLock { if (generation.get() != operation) return@launch
            active = false; worker?.cancel(); consent.value = consent.value.copy(enabled = false)
            prefs.edit { it[enabledKey] = false }; dao.clearPending()
            // The stop notice is best effort. It is sent only when the current token still matches
            // the consent binding, it carries enabled false, stopAt and no events, and any failure
            // is swallowed.
            status.value = "참여 OFF · 신규 전송 중지"; runCatching {
                val token = tokens.peekToken()
                if (token != null && binding(token) == consent.value.tokenBinding) RetrofitProvider.fieldTestApi.batch("Bearer $token",
                    FieldTestBatch(old.install, false, stopAt,
                    heartbeat(), emptyList())
                )
            }
        } }
    }

    /**
     * An event is dropped silently when the fence is up, when observedAt is missing or not a Long,
     * when the upload policy refuses, when the version is not V3, or when kind is missing. The
     * uuid is derived from the install id, kind and id.
     */
    suspend fun enqueue(id: String, fields: MutableMap<String, Any?>) {
        if (LiveTestFence.blocked) return
        val at = consent.value; val observed = fields["observedAt"] as? Long ?: return
        if (!FieldTestUploadPolicy.permits(active, at, observed) || at.version != "FIELD_TEST_CONSENT_V3") return
        val kind = fields["kind"] as? String ?: return; val uuid = FieldTestDtos.uuid(at.install, kind, id)
        // The revision is max(now, last + 1), so it always increases. For example, two events in
        // the same millisecond at 1000 get 1000 and 1001.
        val nextRevision = synchronized(this) { maxOf(System.currentTimeMillis(), revision + 1).also { revision = it } }
        // Version fields, and external app fields when a package resolves, overwrite any keys in
        // fields that have the same name.
        fields["clientUuid"] = uuid; fields["revisionAt"] = nextRevision; versions()
            .forEach { (k, v) -> fields[k] = v }; ((fields["packageName"] as? String) ?: packageFor(fields))?.let { pkg ->
                externalVersion(pkg).forEach { (k, v) -> fields[k] = v } }
        // This is checked again after the package lookups, because consent could have changed in
        // the meantime.
        if (!active || consent.value != at) return
        // Serialized payloads larger than 8 × 1024 = 8192 bytes are counted as dropped and never
        // stored.
        val payload = gson.toJson(fields); if (payload.toByteArray().size > 8 * 1024) { FieldTelemetryHealth.dropped.incrementAndGet(); return }
        // Trace events also go into the trace log with priority defaulting to 1. After the insert,
        // that log is pruned using 30-day and 7-day cutoffs.
        if (kind == "trace") {
            val fieldTraceDao = CallPointerDatabase.getInstance(app).fieldTraceDao()
            fieldTraceDao.insert(FieldTraceLog(
                    clientUuid = uuid, owner = at.owner,
                    observedAt = observed, priority = (fields["priority"] as? Int) ?: 1,
                    payload = payload
                ))
            fieldTraceDao.prune(System.currentTimeMillis() - 30L * 86_400_000L, System.currentTimeMillis() - 7L * 86_400_000L)
        }
        // Every stored event becomes a pending row carrying the owner and revision that the worker
        // uses.
        dao.pending(FieldTestPending(uuid, at.owner, kind, observed, nextRevision, payload))
        val count = dao.pendingCount(at.owner)
        // Only the excess over 5000 is counted as dropped: for example, 5003 rows add 3. Nothing
        // is removed here.
        if (count > 5000) FieldTelemetryHealth.dropped.addAndGet((count - 5000).toLong())
        dao.prunePending(System.currentTimeMillis() - 30L * 86_400_000L)
    }

    /**
     * The gate is cheap and runs on the caller's thread. A copy of the fields goes to a channel
     * with a random id, so each call gets a distinct clientUuid.
     */
    fun trace(fields: Map<String, Any?>) {
        if (LiveTestFence.blocked || !consent.value.enabled || consent.value.version != "FIELD_TEST_CONSENT_V3") return
        FieldTelemetryHealth.queue.incrementAndGet()
        val target = if ((fields["priority"] as? Int) == 2) importantTraceQueue else traceQueue
        if (target.trySend(UUID.randomUUID().toString() to fields.toMutableMap()).isFailure) { FieldTelemetryHealth.queue.decrementAndGet(); FieldTelemetryHealth.dropped.incrementAndGet() }
    }

    /**
     * The loop runs while active is set and pauses in 1-second steps while the fence is up.
     */
    private fun startWorker() { worker?.cancel(); worker = scope.launch { var backoff = 60_000L; while (isActive && active) {
            if (LiveTestFence.blocked) { delay(1_000); continue }
        try {
            val at = consent.value; val token = tokens.peekToken()
            // If the token is gone or differs from the consent binding, consent is turned off
            // everywhere, pending rows are cleared and the loop ends.
            if (token == null || binding(token) != at.tokenBinding) {
                active = false; consent.value = at.copy(enabled = false)
                prefs.edit { it[enabledKey] = false }; dao.clearPending(); status.value = "로그인 변경 · 테스트 참여를 다시 확인해주세요"; return@launch
            }
            // Take rows in order until the request byte budget is used up
            var budget = 0
            // Each row costs its byte length plus 1. For example, rows of 100,000 and 70,000 bytes
            // reach 100,001 and then 170,002, so only the first row is sent.
            val selected = dao.batch(at.owner).takeWhile { row -> budget += row.payload.toByteArray().size + 1; budget <= 160_000 }
            // The attempt time is recorded, and the upload is aborted if consent changed while the
            // rows were being read.
            FieldTelemetryHealth.lastUploadAttemptAt = System.currentTimeMillis(); if (!active || consent.value != at) return@launch
            // Stored payloads are parsed back into JsonObject so they go out as objects rather
            // than strings. A response that is not successful is raised as an error and retried
            // like a transport failure.
            val response = RetrofitProvider.fieldTestApi.batch(
                "Bearer $token",
                FieldTestBatch(
                at.install, true, at.since,
                heartbeat(),
                selected.map { gson.fromJson(it.payload, JsonObject::class.java) }
            )
            ); if (!response.success) error("Check failed."); FieldTelemetryHealth.lastUploadSuccessAt = System.currentTimeMillis(); FieldTelemetryHealth.lastUploadErrorCode = null; if (!active || consent.value != at) return@launch
            // Accepted entries are matched against the rows sent in this batch. Unknown uuids and
            // mismatched revisions are ignored, and ack receives both the uuid and the revision.
            val pending = selected.associateBy { it.clientUuid }
            response.accepted.forEach { accepted -> pending[accepted.clientUuid]?.takeIf { it.revisionAt == accepted.revisionAt }?.let { dao.ack(accepted.clientUuid, accepted.revisionAt) } }
            // After a success the backoff resets. A batch of exactly 75 rows is followed by a
            // 10-second pause, any other size by 60 seconds.
            status.value = "서버 확인 · ${response.accepted.size}건 전송 · ${SimpleDateFormat("HH:mm", Locale.KOREA).format(Date())}"; backoff = 60_000; delay(if (selected.size == 75) 10_000 else 60_000)
        } catch (error: CancellationException) { throw error } catch (error: HttpException) { FieldTelemetryHealth.retry.incrementAndGet(); FieldTelemetryHealth.lastUploadErrorCode = "HTTP_${error.code()}"; if (error.code() in setOf(401, 403, 409)) { active = false; consent.value = consent.value.copy(
                enabled = false
            ); prefs.edit { it[enabledKey] = false }; dao.clearPending(); status.value = "인증 또는 동의 상태 확인 필요 · 업로드 중지"; return@launch }; status.value = "전송 대기 · 로컬 보존 후 재시도"; delay(backoff)
            // For HTTP errors other than 401, 403 and 409, the worker waits the current backoff
            // and then asks the policy for the next one. Those three codes instead turn consent
            // off, clear pending rows and end the loop.
            backoff = FieldTestUploadPolicy.backoff(backoff)
        } catch (error: Exception) { FieldTelemetryHealth.retry.incrementAndGet(); FieldTelemetryHealth.lastUploadErrorCode = "TRANSPORT"; status.value = "전송 대기 · 로컬 보존 후 재시도"
            // Rows stay in the database, so the next attempt sends them again.
            delay(backoff); backoff = FieldTestUploadPolicy.backoff(backoff)
        } } } }

    /**
     * The heartbeat is a snapshot of device, setting and health values. Installed versions of
     * supported apps are taken from each app's first package name; UNKNOWN is skipped, uninstalled
     * apps are skipped, and version names that fail the pattern are left out. The versions and
     * environment maps are added last and win on duplicate keys.
     */
    private suspend fun heartbeat() = mapOf("distributionChannel" to "FIELD_TEST", "appVersion" to "1.0.48", "appVersionCode" to 49, "androidVersion" to Build.VERSION.RELEASE, "deviceModel" to Build.MODEL, "accessibilityEnabled" to CallDiagnostics.connected.value, "overlayEnabled" to Settings.canDrawOverlays(app), "autoReadEnabled" to
            SignalAutomation.get(app).settings.value.read, "autoOverlayEnabled" to
            SignalAutomation.get(app).settings.value.overlay, "supportedVersions" to SupportedCallApp.entries.filter { it != SupportedCallApp.UNKNOWN }.mapNotNull { supported ->
                supported.packageNames.firstOrNull()?.let { pkg ->
                    runCatching { @Suppress("DEPRECATION") app.packageManager.getPackageInfo(pkg, 0).versionName }.getOrNull()
                        ?.takeIf { it.matches(Regex("[a-zA-Z0-9][a-zA-Z0-9 ._()+-]{0,79}")) }?.let { supported.name to it }
                }
            }.toMap(), "health" to FieldTelemetryHealth.values(CallDiagnostics.connected.value, dao.pendingCount(consent.value.owner)) + FieldTrace.health()) + versions() + FieldEnvironment.heartbeat(CallDiagnostics.connected.value)

    /**
     * These fixed version fields are merged into every event and every heartbeat.
     */
    private fun versions(): Map<String, Any> = mapOf("parserVersion" to 3, "ruleVersion" to "SIGNAL_RULE_1", "telemetrySchemaVersion" to 3, "appBuildVersion" to "1.0.48+49")
    /**
     * The source app and its variant field decide the package name. An unknown variant gives null,
     * so no external version is added. Other apps resolve only when they list exactly one package.
     */
    private fun packageFor(f: Map<String, Any?>) = when (f["sourceApp"]) { "LOGI" -> when (f["logiVariant"]) { "D1" -> "com.logisoft.Logi4"; "D2" -> "com.logisoft.Logi5"; "D3" -> "com.logisoft.Logi6"; else -> null }; "CALLMANER" -> CallmanerVariant.entries.firstOrNull { it.name == f["callmanerVariant"] }?.packageName; "ICON" -> when (f["iconVariant"]) { "A" -> "com.idriver"; "B" -> "com.idriverB"; "C" -> "com.idriverC"; else -> null }; else -> SupportedCallApp.entries.firstOrNull { it.name == f["sourceApp"] }?.packageNames?.singleOrNull() }
    /**
     * Only packages that SupportedCallApp recognizes are looked up, and a failed lookup, such as
     * for an app that is not installed, yields an empty map.
     */
    private fun externalVersion(pkg: String): Map<String, Any> = synchronized(externalVersions) { if (SupportedCallApp.fromPackage(pkg) == SupportedCallApp.UNKNOWN) emptyMap() else runCatching { @Suppress("DEPRECATION") val info = app.packageManager.getPackageInfo(pkg, 0)
            buildMap<String, Any> {
                // The version name is kept only when it is 1 to 80 characters matching the
                // pattern. On API 28 and above the code comes from longVersionCode.
                info.versionName?.let { if (it.matches(Regex("[a-zA-Z0-9][a-zA-Z0-9 ._()+-]{0,79}"))) this["externalAppVersionName"] = it }; this["externalAppVersionCode"] = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            } }.getOrElse { emptyMap() } }
    /**
     * observe matches the candidate by window and snapshot fingerprint. It updates the health
     * timestamps even when upload is inactive and forwards the snapshot to FieldTrace, ignoring
     * any error there.
     */
    fun observe(tree: CallScreenSnapshot,
        event: CaptureEvent,
        candidates: List<CallCandidate>, windowCount: Int) { if (LiveTestFence.blocked) return
        val windowKey = CallWindowKey(
            tree.packageName, tree.windowId
        ); val candidate = candidates.firstOrNull { it.windowKey == windowKey && (it.sourceSnapshotId == tree.fingerprint || it.supportingSnapshotId ==
                tree.fingerprint) }
        runCatching { FieldTrace.observe(tree, candidate, event) }
        val quality = ParserQualityPolicy.classify(
            tree, candidate
        )
        // now is the snapshot timestamp, not the wall clock. A window with no previous report
        // counts as 0, so its first report passes.
        val now =
            tree.timestamp; if (candidate != null) FieldTelemetryHealth.lastCandidateAt = now; if (quality.status == ParserQualityStatus.SUCCESS || quality.status == ParserQualityStatus.PARTIAL) FieldTelemetryHealth.lastParserSuccessAt = now; if (quality.status == ParserQualityStatus.FAILED) FieldTelemetryHealth.lastParserFailureAt = now; val previous = qualityTimes[windowKey]
        // At most one parser report per window every 30 seconds
        if (active && now - (previous ?: 0L) >= 30_000) {
            qualityTimes[windowKey] = now
            // Updating a key that already exists does not move it in insertion order, so eviction
            // removes the window first added, not the one reported longest ago.
            while (qualityTimes.size > 8) qualityTimes.remove(qualityTimes.keys.first())
            FieldTelemetryHealth.queue.incrementAndGet()
            // windowCount is clamped to 0..128, and external app version fields are appended. A
            // failed send undoes the gauge increment and counts a drop.
            if (telemetryQueue.trySend(UUID.randomUUID().toString() to
                        mutableMapOf<String, Any?>(
                    "kind" to "parser", "sourceApp" to tree.sourceApp.name, "callType" to "UNKNOWN", "observedAt" to now, "callmanerVariant" to CallmanerVariant.fromPackage(tree.packageName).name, "logiVariant" to LogiVariant.fromPackage(tree.packageName).name,
                        "iconVariant" to IconVariant.fromPackage(tree.packageName).wireValue, "parserStatus" to quality.status.name, "parserFailureReason" to quality.reason.name, "missingFields" to quality.missing.map { it.name }, "requiredFieldCount" to quality.required, "availableFieldCount" to quality.available, "screenStructureHash" to ScreenStructureHash.of(tree, ""), "screenStructureVersion" to 1,
                        "windowNodeCount" to tree.nodes.size, "snapshotTruncated" to tree.truncated, "snapshotDurationMs" to tree.snapshotDurationMs, "windowCount" to windowCount.coerceIn(0, 128), "visibleSupportedWindowCount" to CallDiagnostics.windowCandidates.visible.size, "multiWindow" to
                            (CallDiagnostics.windowCandidates.visible.size > 1), "environmentCode" to FieldEnvironment.heartbeat(true)["environmentCode"]
                    ).apply { putAll(externalVersion(tree.packageName)) }).isFailure) { FieldTelemetryHealth.queue.decrementAndGet(); FieldTelemetryHealth.dropped.incrementAndGet() }
        } }
    /**
     * current is volatile so the unlocked read in get sees a fully published instance. Its setter
     * is private.
     */
    companion object { @Volatile
        var current: FieldTestRuntime? = null
            private set
        /**
         * get uses double-checked locking: it checks once without the lock and again inside it.
         * Only one instance is created, and with it only one set of background loops.
         */
        fun get(context: Context) = current ?: synchronized(this) { current ?: FieldTestRuntime(context).also { current = it } } }
}

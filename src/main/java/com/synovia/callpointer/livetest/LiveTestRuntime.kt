/*
 * Runs one local live test session at a time and keeps a redacted text copy of it on disk. start
 * checks its preconditions, enters the fence, stops the overlay, and builds a fresh engine plus a
 * LedgerViewModel backed by that engine's ledger and candidate repositories. Screen snapshots
 * reach the engine through observe, which serializes work under a mutex on the main-thread scope
 * and saves at most about once a second. A one-second ticker started by initialize stops sessions
 * past their expiry, deletes inactive ones started over a day ago, and bumps revision. initialize
 * must run first, since app is lateinit.
 */
package com.synovia.callpointer.livetest

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.synovia.callpointer.core.preferences.LedgerPreferences
import com.synovia.callpointer.data.remote.ai.CombinedLedgerRequest
import com.synovia.callpointer.data.repository.LedgerFeedbackRepository
import com.synovia.callpointer.domain.ledger.CombinedLedgerFeedback
import com.synovia.callpointer.signal.CallDiagnostics
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CallWindowKey
import com.synovia.callpointer.signal.FloatingOverlayService
import com.synovia.callpointer.signal.LogiLifecycleRuntime
import com.synovia.callpointer.signal.SignalAutomation
import com.synovia.callpointer.ui.ledger.LedgerViewModel
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Process-scoped owner of the local live test session, its automatic expiry and its redacted archive. */
object LiveTestRuntime {
    private lateinit var app: Context
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val lock = Mutex()
    /**
     * A change counter that carries no data of its own; it is bumped after each state change or
     * tick so collectors re-read engine, viewModel, errorStatus and the archive.
     */
    val revision = MutableStateFlow(0L)
    private var vmStore = ViewModelStore()
    var engine: LiveTestEngine? = null
        private set
    var viewModel: LedgerViewModel? = null
        private set
    private var lastSavedAt = 0L
    /**
     * The last redacted share text, truncated when saved; save keeps it when there is no engine.
     */
    private var archive = ""
    var errorStatus = ""
        private set

    fun initialize(context: Context) {
        app = context.applicationContext
        val prefs = app.getSharedPreferences("live_test_boundary", Context.MODE_PRIVATE)
        // The fence's persist hook commits synchronously, and check throws if the commit reports
        // failure. On first run the restored flag defaults to false.
        LiveTestFence.persist = { check(prefs.edit().putBoolean("blocked", it).commit()) }
        LiveTestFence.restore(prefs.getBoolean("blocked", false))
        val file = File(app.noBackupFilesDir, "live-test-redacted.txt")
        // A stored archive is reused only if it is younger than 24 hours (86_400_000 ms) and at
        // most 256 KiB; any other file is deleted.
        if (
            file.exists() &&
            System.currentTimeMillis() - file.lastModified() < 86_400_000L &&
            file.length() <= 256 * 1024
        ) {
            archive = file.readText()
        } else {
            file.delete()
        }
        scope.launch {
            while (isActive) {
                delay(1_000)
                engine?.let {
                    if (it.active && System.currentTimeMillis() > it.expires) stop()
                    if (
                        !it.active &&
                        System.currentTimeMillis() - it.started > 86_400_000L &&
                        viewModel?.saving?.value != true
                    ) delete()
                }
                revision.value += 1
            }
        }
    }

    fun start(pkg: String, idleConfirmed: Boolean, consent: Boolean) {
        // Each check throws IllegalStateException with its message before any state changes, so a
        // refused start leaves the current session as it was.
        check(viewModel?.saving?.value != true) { "시험 저장 처리 종료 후 시작해주세요" }
        check(idleConfirmed && consent) { "운행·저장 없음과 로컬 시험 안내를 확인해주세요" }
        check(CallDiagnostics.connected.value && SignalAutomation.get(app).settings.value.read) {
            "접근성 연결·자동 읽기를 확인해주세요"
        }
        check(app.packageManager.getLaunchIntentForPackage(pkg) != null) { "대상 앱 미설치 또는 실행 진입점 없음" }
        check(!LedgerViewModel.busyForLiveTest()) { "가계부 저장 처리 종료 후 다시 시작해주세요" }
        check(!LogiLifecycleRuntime.get(app).busyForLiveTest()) { "기존 업체/운행 저장 처리 종료 후 다시 시작해주세요" }
        // Once every check passes, the previous session is torn down: pending automation is
        // cancelled, the overlay stops, the old engine stops and clearing the store disposes its
        // view model.
        LiveTestFence.enter()
        SignalAutomation.get(app).controller.cancelPending()
        app.stopService(Intent(app, FloatingOverlayService::class.java))
        engine?.stop()
        vmStore.clear()
        vmStore = ViewModelStore()
        val newEngine = LiveTestEngine(pkg = pkg, started = System.currentTimeMillis())
        engine = newEngine
        viewModel = ViewModelProvider(
            vmStore,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The factory builds only LedgerViewModel; any other class fails this require.
                    require(modelClass == LedgerViewModel::class.java)
                    return LedgerViewModel(
                        preferences = LedgerPreferences(LivePreferences(), -1L),
                        feedbackRepository = object : LedgerFeedbackRepository {
                            // Any AI feedback request throws, so a trial session never reaches a
                            // remote feedback service.
                            override suspend fun request(request: CombinedLedgerRequest): CombinedLedgerFeedback =
                                error("시험모드 AI 연결 없음")
                        },
                        ledgerRepository = newEngine.ledger,
                        candidateRepository = newEngine.repository,
                        localTrial = true,
                    ) as T
                }
            },
        ).get(LedgerViewModel::class.java)
        archive = ""
        errorStatus = ""
        revision.value += 1
    }

    /**
     * The id is returned only while the session is active and the current time is at or before
     * expires.
     */
    fun token(): String? = engine?.takeIf { it.active && System.currentTimeMillis() <= it.expires }?.id

    fun observe(id: String, s: CallScreenSnapshot, event: String) {
        scope.launch {
            lock.withLock {
                val current = engine
                // The id comparison drops snapshots meant for a session that has since been
                // replaced or deleted.
                if (current != null && current.id == id) {
                    try {
                        current.observe(id, s, event)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        errorStatus = "로컬 시험 처리 중단 · 한도/판독 상태 확인 필요"
                        current.stop()
                    }
                    revision.value += 1
                    // Saves are throttled: with lastSavedAt at 0 the first event saves, and for
                    // later events at 400 ms and 1,000 ms after that save, only the one at 1,000
                    // ms saves again.
                    if (System.currentTimeMillis() - lastSavedAt >= 1_000) save()
                }
            }
        }
    }

    fun click(id: String, viewId: String, window: Int, at: Long) {
        engine?.click(id, viewId, window, at)
    }

    fun windows(id: String, keys: Set<CallWindowKey>) {
        engine?.takeIf { it.id == id }?.windows(keys)
    }

    fun stop() {
        engine?.stop()
        save()
        revision.value += 1
    }

    fun resume() {
        // Resuming is refused while the view model is saving; the session is stopped and saved
        // before the fence is released.
        check(viewModel?.saving?.value != true)
        stop()
        LiveTestFence.resume()
        revision.value += 1
    }

    fun extend() {
        engine?.extend(System.currentTimeMillis())
        revision.value += 1
    }

    private fun save() {
        lastSavedAt = System.currentTimeMillis()
        // Share text is capped at 64,000 characters. With no engine, the existing archive is
        // written back unchanged.
        archive = engine?.shareText()?.take(64_000) ?: archive
        File(app.noBackupFilesDir, "live-test-redacted.txt").writeText(archive)
    }

    /**
     * This may be text restored from disk by initialize, not text from the current engine.
     */
    fun reviewedShare() = archive

    fun delete() {
        // Deletion is refused while saving. It clears the engine, view model, archive and file but
        // leaves the fence as it is.
        check(viewModel?.saving?.value != true)
        engine?.stop()
        engine = null
        vmStore.clear()
        viewModel = null
        archive = ""
        File(app.noBackupFilesDir, "live-test-redacted.txt").delete()
        revision.value += 1
    }
}

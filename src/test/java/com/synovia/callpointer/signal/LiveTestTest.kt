package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.CallPointerApplication
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.testing.TestBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J37: the local live read test, from the app's start (CallPointerApplication initializes it). */
@RunWith(RobolectricTestRunner::class)
class LiveTestTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val pkg = "com.logisoft.Logi4"

    private lateinit var service: CallPointerAccessibilityService

    private fun node(cls: String, text: String, id: String, vararg kids: AccessibilityNodeInfo) = AccessibilityNodeInfo.obtain().apply {
        packageName = pkg; className = cls; this.text = text; viewIdResourceName = "$pkg:id/$id"; isEnabled = true; isVisibleToUser = true
        kids.forEach { shadowOf(this).addChild(it) }
    }

    private fun ready() {
        TestBackend.stub
        service = Robolectric.setupService(CallPointerAccessibilityService::class.java).also {
            AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it)
        }
        runBlocking { SignalAutomation.get(app).settings.first { it.loaded } }
        val launcher = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    @Test fun liveTestRunsFencedAndIsSharedRedacted() = try { liveTest() } finally {
        // The fence is process-wide: never leave it closed for the tests that follow.
        runCatching { LiveTestRuntime.delete() }
        LiveTestFence.resume()
    }

    private fun liveTest() {
        assertTrue(app is CallPointerApplication)
        ready()
        // Without consent the start is refused and nothing is fenced.
        val refused = runCatching { LiveTestRuntime.start(pkg, idleConfirmed = true, consent = false) }.exceptionOrNull()
        assertEquals("운행·저장 없음과 로컬 시험 안내를 확인해주세요", refused?.message)
        assertFalse(LiveTestFence.blocked)

        LiveTestRuntime.start(pkg, idleConfirmed = true, consent = true)
        val engine = LiveTestRuntime.engine!!
        assertTrue(LiveTestFence.blocked)
        val blocked = runCatching { runBlocking { RetrofitProvider.authApi.me("Bearer x") } }.exceptionOrNull()
        assertEquals("LOCAL_TEST_NETWORK_BLOCKED", blocked?.message)

        // A LOGI screen read by the accessibility service is recorded by the test.
        shadowOf(service).setRootInActiveWindow(node("android.widget.FrameLayout", "", "root", node("android.widget.TextView", "25,000원 강남역", "txtStart")))
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        ShadowLooper.idleMainLooper()
        assertEquals(1, engine.observations.size)

        // The isolated ledger keeps its rows in memory.
        val now = System.currentTimeMillis()
        val draft = ManualLedgerDraft("live-${now}", LedgerEditDraft(LedgerSourceApp.LOGI, "D1", now - 60_000, displayedAmount = 25_000))
        runBlocking { engine.ledger.manual(draft) }
        assertEquals(1, engine.ledger.rows.size)

        val before = engine.expires
        Thread.sleep(5)
        LiveTestRuntime.extend()
        assertTrue(engine.expires > before)
        LiveTestRuntime.stop()
        assertNull(LiveTestRuntime.token())
        assertFalse(engine.active)

        // The archive the panel's share button sends (ACTION_SEND text), with digits masked.
        val text = LiveTestRuntime.reviewedShare()
        assertTrue(text.contains("##,###원"))
        assertFalse(text.contains("25,000"))

        LiveTestRuntime.delete()
        assertNull(LiveTestRuntime.engine)
        assertEquals("", LiveTestRuntime.reviewedShare())
        LiveTestRuntime.resume()
        assertFalse(LiveTestFence.blocked)
    }
}

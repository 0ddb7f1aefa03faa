package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.livetest.LiveTestFence
import com.synovia.callpointer.livetest.LiveTestRuntime
import com.synovia.callpointer.testing.AppShell
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J37: the local live read test, driven through the SIGNAL tab's live-test panel from the app's start. */
@RunWith(RobolectricTestRunner::class)
class LiveTestTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val pkg = "com.logisoft.Logi4"

    private fun node(cls: String, text: String, id: String, vararg kids: AccessibilityNodeInfo) = AccessibilityNodeInfo.obtain().apply {
        packageName = pkg; className = cls; this.text = text; viewIdResourceName = "$pkg:id/$id"; isEnabled = true; isVisibleToUser = true
        kids.forEach { shadowOf(this).addChild(it) }
    }

    @Test fun liveTestRunsFencedAndIsSharedRedacted() = try { liveTest() } finally {
        // The fence is process-wide: never leave it closed for the tests that follow.
        runCatching { LiveTestRuntime.delete() }
        LiveTestFence.resume()
    }

    private fun liveTest() {
        // The target app is installed and the real service connects with auto-read on.
        val launcher = ComponentName(pkg, "$pkg.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val service = Robolectric.setupService(CallPointerAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        runBlocking { SignalAutomation.get(app).settings.first { it.loaded }; SignalAutomation.get(app).setAutoRead(true) }
        val shell = AppShell(rule).apply { start(); click("콜신호등") }
        fun scrollTo(text: String) = rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        // The panel is taller than the screen: each control is scrolled into view before its tap.
        fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()
        // The panel's two boxes: no run or save in progress, then consent.
        fun box(index: Int) = rule.onAllNodes(isToggleable() and hasAnySibling(hasText("판독 시험 시작")))[index]
        scrollTo("판독 시험 시작")
        tap("로지 · Logi4 ")
        box(0).performScrollTo().performClick().assertIsOn()
        // Without consent the start is refused: the button stays off and nothing is fenced.
        rule.onNode(hasText("판독 시험 시작") and hasClickAction()).assertIsNotEnabled()
        assertFalse(LiveTestFence.blocked)
        box(1).performScrollTo().performClick()
        tap("판독 시험 시작")
        shell.await("시험 격리 유지")
        val engine = LiveTestRuntime.engine!!
        assertEquals(pkg, engine.pkg)
        val blocked = runCatching { runBlocking { RetrofitProvider.authApi.me("Bearer x") } }.exceptionOrNull()
        assertEquals("LOCAL_TEST_NETWORK_BLOCKED", blocked?.message)

        // A LOGI screen read by the accessibility service is recorded by the test; the customer's name sits beside the trip.
        fun text(t: String, id: String) = node("android.widget.TextView", t, id)
        shadowOf(service).setRootInActiveWindow(node("android.widget.FrameLayout", "", "root", text("서울 강남구 역삼동 테헤란로 152", "txtStart"),
            text("경기 성남시 분당구 정자동 불정로 6", "txtDest"), text("25,000원", "txtCharge"), text("고객 박서연 010-1234-5678", "txtCustomer")))
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        shell.await("1개 관측")

        // The isolated ledger keeps its rows in memory.
        val now = System.currentTimeMillis()
        runBlocking { engine.ledger.manual(ManualLedgerDraft("live-$now", LedgerEditDraft(LedgerSourceApp.LOGI, "D1", now - 60_000, displayedAmount = 25_000))) }
        assertEquals(1, engine.ledger.rows.size)
        // An answer lost on purpose: the retry with the same request id gets the stored row, not a second one.
        engine.ledger.loseNextResponse = true
        val lost = ManualLedgerDraft("live-lost-$now", LedgerEditDraft(LedgerSourceApp.LOGI, "D1", now - 30_000, displayedAmount = 18_000))
        assertTrue(runCatching { runBlocking { engine.ledger.manual(lost) } }.isFailure)
        runBlocking { engine.ledger.manual(lost) }
        assertEquals(2, engine.ledger.rows.size)

        val before = engine.expires
        Thread.sleep(5)
        tap("정확히 1시간 연장")
        shell.until { engine.expires > before }
        tap("중지")
        shell.until { !engine.active }
        assertNull(LiveTestRuntime.token())

        // The share button sends the archive as ACTION_SEND text: only the nodes the LOGI detector reads, addresses summarised, digits masked.
        tap("정제 결과 공유")
        shell.click("이해하고 공유")
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("##,###원") && !text.contains("25,000") && "서울 강남구 역삼동" in text && "경기 성남시 분당구 정자동" in text)
        assertTrue(text, listOf("박서연", "고객", "테헤란로", "불정로").none { it in text })

        tap("세션 삭제")
        shell.until { LiveTestRuntime.engine == null }
        tap("차단 확인 후 안전 재개")
        shell.until { !LiveTestFence.blocked }
    }
}

package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.content.ComponentName
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.synovia.callpointer.data.remote.auth.dto.SignupRequestDto
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.ledger.FieldTrialControls
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class FieldTestTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun await(seconds: Int = 10, what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1_000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    private fun signIn(): String = runBlocking {
        val id = "ft" + System.nanoTime().toString().takeLast(10)
        val token = RetrofitProvider.authApi.signup(SignupRequestDto(id, "password123", "password123")).token!!
        TokenStorage(app).saveToken(token)
        token
    }

    private val scenarios = mutableListOf<ActivityScenario<ComponentActivity>>()

    /** Scenarios are closed after each test, so no composition outlives it. */
    @org.junit.After fun close() = scenarios.forEach { it.close() }

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        scenarios += ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { content() } }
    }

    private fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()

    /** The real accessibility service, connected with auto-read on. */
    private fun reader() = Robolectric.setupService(CallPointerAccessibilityService::class.java).also { service ->
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        runBlocking { SignalAutomation.get(service).settings.first { it.loaded }; SignalAutomation.get(service).setAutoRead(true) }
    }

    /** A CALLMANER pre-accept popup with this fare, read by the real accessibility service. */
    private fun readPopup(fare: String) {
        val service = reader()
        val pkg = "com.callmanerdriver2sharp2"
        fun node(cls: String, text: String = "", id: String = "", vararg kids: AccessibilityNodeInfo) = AccessibilityNodeInfo.obtain().apply {
            packageName = pkg; className = cls; this.text = text; isClickable = text == "수락"; isEnabled = true; isVisibleToUser = true
            if (id.isNotEmpty()) viewIdResourceName = "$pkg:id/$id"
            setBoundsInScreen(Rect(0, 100, 1080, 300))
            kids.forEach { shadowOf(this).addChild(it) }
        }
        fun pair(label: String, value: String) = arrayOf(node("android.widget.TextView", label, "title"), node("android.widget.TextView", value, "titleval"))
        shadowOf(service).setRootInActiveWindow(node("android.widget.FrameLayout", kids = arrayOf(*pair("출발지", "강남구 역삼동"), *pair("도착지", "성남시 분당구"),
            *pair("요금", fare), *pair("예상시간", "25분"), node("android.widget.Button", "수락"))))
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
    }

    /** The app from its start: signed up on the sign-in screen, on the 콜신호등 tab, scrolled to [text]. */
    private fun signalTab(text: String) = AppShell(rule).apply { start(); click("콜신호등") }.also { scrollTo(text) }

    /** Scrolls the signal screen to [text]: rows added above it push it down. */
    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    /** Opens the capture-log section, scrolled back into view: the read screens' log rows above push it down. */
    private fun openLog() {
        scrollTo("운행 로그 검수 열기")
        rule.click("운행 로그 검수 열기")
    }

    private val consentSwitch get() = rule.onNode(isToggleable() and hasAnySibling(hasText("현장 데이터 테스트 참여")))

    /** J36: consent on the signal screen turns the field test on; read screens queue rows; a batch upload acks them; off sends the opt-out. */
    @Test fun consentQueuesUploadsAndOptsOut() {
        val stub = TestBackend.stub
        signalTab("현장 데이터 테스트 참여")
        val runtime = FieldTestRuntime.get(app)
        consentSwitch.performClick()
        rule.click("동의")
        await(what = "consent on") { runtime.consent.value.enabled }
        val consent = runtime.consent.value
        val dao = CallPointerDatabase.getInstance(app).fieldTestDao()
        readPopup("31,000")
        await(what = "row queued") { runBlocking { dao.pendingCount(consent.owner) } > 0 }
        // The worker's next batch (60 s after the first) carries the row and acks it.
        await(seconds = 90, what = "row uploaded") { runBlocking { dao.pendingCount(consent.owner) } == 0 }
        // The parser report, and the capture log's screen transition and graded call, all from the read popup.
        assertTrue(listOf("parser", "transition", "event").all { kind -> stub.signal.fieldRows.values.any { it.get("kind")?.asString == kind } })
        assertTrue(consent.install in stub.signal.participants)
        // The read popup's log rows push the switch down.
        scrollTo("현장 데이터 테스트 참여")
        consentSwitch.performClick()
        await(what = "opt-out sent") { consent.install in stub.signal.optOuts }
        assertTrue(!runtime.consent.value.enabled && consent.install !in stub.signal.participants)
    }

    /** J36: the capture-log screen lists the calls the accessibility service read, and deletes each kind. */
    @Test fun captureLogListsAndDeletes() {
        signalTab("운행 로그 검수 열기")
        readPopup("32,000")
        val dao = CallPointerDatabase.getInstance(app).fieldLogDao()
        // Stored before the screen opens, so its first query finds it.
        await(what = "event stored") { runBlocking { dao.events().first() }.any { it.eventType == "CALL_SEEN" } }
        openLog()
        await(what = "events listed") { rule.onAllNodesWithText("CALL_SEEN", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rule.onAllNodesWithText("✓ SEEN").fetchSemanticsNodes().isNotEmpty())
        assertTrue(rule.onAllNodesWithText("GOOD · FULL", substring = true).fetchSemanticsNodes().isNotEmpty())
        rule.onNodeWithText("이벤트 전체 삭제").performScrollTo().performClick()
        rule.click("삭제")
        await(what = "events deleted") { rule.onAllNodesWithText("CALL_SEEN", substring = true).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, runBlocking { dao.events().first() }.size)
    }

    /** J36: a LOGI trip read by the service from assignment to saved completion lists its four stages and its end in the capture log. */
    @Test fun captureLogListsTripStages() {
        signalTab("운행 로그 검수 열기")
        val service = reader()
        val pkg = "com.logisoft.Logi4"
        val order = System.nanoTime().toString().takeLast(9)
        fun node(text: String, id: String, vararg kids: AccessibilityNodeInfo) = AccessibilityNodeInfo.obtain().apply {
            packageName = pkg; className = "android.widget.TextView"; this.text = text; isEnabled = true; isVisibleToUser = true
            viewIdResourceName = if (':' in id) id else "$pkg:id/$id"
            kids.forEach { shadowOf(this).addChild(it) }
        }
        fun show(vararg kids: AccessibilityNodeInfo) {
            shadowOf(service).setRootInActiveWindow(node("", "root", *kids))
            service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
        }
        show(node("상세배차정보", "txtTitle"), node(order, "txtTNo"), node("부천 상동 $order", "txtStart"), node("인천 부평", "txtDest"),
            node("30,000원", "txtCharge"), node("6,000원", "txtDepositAmount"), node("상동대리", "txtBranchName"), node("완료처리", "btnComplete"), node("배차취소", "btnCancelAlloc"))
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = pkg; Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(node("완료처리", "btnComplete"))
        })
        show(node("완료 처리하시겠습니까?", "android:id/message"))
        show(node("오더가 완료 되었습니다.", "android:id/message"))
        show(node("배차목록", "txtTitle"))
        await(what = "trip saved") { TestBackend.stub.companies.trips.any { it.get("sourceCallId").asString == order } }
        val dao = CallPointerDatabase.getInstance(app).fieldLogDao()
        await(what = "trip ended") { runBlocking { dao.stages().first() }.any { it.lifecycleResult == "COMPLETED" && it.lifecycleStage == "POST_COMPLETE" } }
        openLog()
        await(what = "stages listed") { rule.onAllNodesWithText("· COMPLETED", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val lists = rule.onAllNodesWithText("확보:", substring = true).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        assertTrue(lists.toString(), lists.any { list -> CaptureStage.entries.all { it.name in list } && list.endsWith("누락: 없음") })
    }

    /** The ledger's trial controls resume a pending company review in the floating overlay. */
    @Test fun trialControlsResumeReviewInOverlay() {
        TestBackend.stub
        signIn()
        ShadowSettings.setCanDrawOverlays(true)
        runBlocking {
            SignalAutomation.get(app).settings.first { it.loaded }; SignalAutomation.get(app).setAutoRead(true); SignalAutomation.get(app).setAutoOverlay(true)
            CompletionReviewRuntime(app).observe(LogiSession("LOGI:9001", "9001", TripOverlayMode.COMPLETED, "강남", "분당", 30_000, 6_000, "한빛대리", "", 1L, completedAt = 2L), null)
        }
        show { FieldTrialControls() }
        await(what = "draft listed") { rule.onAllNodesWithText("한빛대리", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("한빛대리", substring = true).performClick()
        val started = shadowOf(app).nextStartedService
        assertEquals(FloatingOverlayService::class.java.name, started.component?.className)
        assertEquals("LOGI:9001", started.getStringExtra("completionReviewKey"))
    }
}

package com.synovia.callpointer.signal

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.local.FieldWorkEventLog
import com.synovia.callpointer.data.remote.auth.dto.SignupRequestDto
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.signal.FieldCaptureLogs
import com.synovia.callpointer.ui.signal.FieldTestConsentUi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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

    private fun snapshot(at: Long) = CallScreenSnapshot(
        at, "com.logisoft.Logi4", 7, "ROOT_WINDOW",
        listOf(CallNodeSummary(0, "android.widget.FrameLayout", "", "", "com.logisoft.Logi4:id/root", false, true, true)),
    )

    /** J36: consent on the signal screen turns the field test on; read screens queue rows; a batch upload acks them; off sends the opt-out. */
    @Test fun consentQueuesUploadsAndOptsOut() {
        val stub = TestBackend.stub
        signIn()
        val runtime = FieldTestRuntime.get(app)
        show { FieldTestConsentUi() }
        rule.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        rule.click("동의")
        await(what = "consent on") { runtime.consent.value.enabled }
        val consent = runtime.consent.value
        val dao = CallPointerDatabase.getInstance(app).fieldTestDao()
        // What the accessibility service hands the runtime for a read screen.
        runtime.observe(snapshot(System.currentTimeMillis()), CaptureEvent.WINDOW_STATE_CHANGED, emptyList(), 1)
        await(what = "row queued") { runBlocking { dao.pendingCount(consent.owner) } > 0 }
        // The worker's next batch (60 s after the first) carries the row and acks it.
        await(seconds = 90, what = "row uploaded") { runBlocking { dao.pendingCount(consent.owner) } == 0 }
        assertTrue(stub.signal.fieldRows.values.any { it.get("kind")?.asString == "parser" })
        assertTrue(consent.install in stub.signal.participants)
        rule.onNode(androidx.compose.ui.test.isToggleable()).performClick()
        await(what = "opt-out sent") { consent.install in stub.signal.optOuts }
        assertTrue(!runtime.consent.value.enabled && consent.install !in stub.signal.participants)
    }

    /** J36: the capture-log screen lists captured events and call flows, and deletes each kind. */
    @Test fun captureLogListsAndDeletes() {
        val log = FieldCaptureLog.get(app)
        val now = System.currentTimeMillis()
        log.enqueue(FieldCaptureLog.Job.Event(FieldWorkEventLog(
            id = "ev-$now", eventId = "ev-$now", sourceApp = "LOGI", eventType = "CALL_SEEN", observedAt = now,
            anonymizedCallRef = "LOGI:ref$now", signalLevel = "GOOD", createdAt = now,
        )))
        log.enqueue(FieldCaptureLog.Job.Event(FieldWorkEventLog(
            id = "ev2-$now", eventId = "ev2-$now", sourceApp = "LOGI", eventType = "CALL_ASSIGNED", observedAt = now + 1,
            anonymizedCallRef = "LOGI:ref$now", createdAt = now,
        )))
        val dao = CallPointerDatabase.getInstance(app).fieldLogDao()
        show { FieldCaptureLogs() }
        rule.click("운행 로그 검수 열기")
        await(what = "events listed") { rule.onAllNodesWithText("CALL_ASSIGNED", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("✓ SEEN → ✓ ASSIGNED").assertExists()
        rule.click("이벤트 전체 삭제")
        rule.click("삭제")
        await(what = "events deleted") { rule.onAllNodesWithText("CALL_ASSIGNED", substring = true).fetchSemanticsNodes().isEmpty() }
        assertEquals(0, runBlocking { dao.eventById("ev-$now") }?.let { 1 } ?: 0)
    }
}

package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.testing.AppShell
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

/** The SIGNAL tab's readiness lines and its work-setup card, on the real runtimes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class SignalScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun scrollTo(text: String) = rule.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    @Test fun readinessAndWorkSetupApplyAndStop() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        ShadowSettings.setCanDrawOverlays(false)
        val scenario = AppShell(rule).apply { start() }.scenario
        rule.onNode(hasText("콜신호등") and hasClickAction()).performClick()
        rule.onNodeWithText("접근성 서비스: 미연결", substring = true).assertExists()
        rule.onNodeWithText("오버레이 권한: 허용 필요").assertExists()
        // The setup card offers the same button while the service is not allowed.
        rule.onAllNodesWithText("접근성 설정 열기").onFirst().assertExists()
        rule.onNodeWithText("오버레이 권한 열기").assertExists()

        // The real service connects.
        val service = Robolectric.setupService(CallPointerAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        ShadowSettings.setCanDrawOverlays(true)
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        rule.onNodeWithText("접근성 서비스: 연결됨", substring = true).assertExists()
        rule.onNodeWithText("오버레이 권한: 허용됨").assertExists()

        val automation = SignalAutomation.get(app)
        val runtime = AssignmentCandidateRuntime.get(app)
        scrollTo("지금 설정 시작")
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithText("지금 설정 시작").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("지금 설정 시작").performClick()
        // Checkboxes: auto-read, auto-card, then LOGI, CALLMANER, ICON, TMAP, KAKAO.
        scrollTo("TMAP 대리")
        rule.onAllNodes(isToggleable())[5].performClick()
        scrollTo("선택 적용")
        rule.onNodeWithText("선택 적용").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("설정을 저장했습니다.").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(automation.settings.value.overlay)
        assertTrue(automation.settings.value.read)
        runBlocking {
            assertTrue(runtime.enabled())
            assertFalse(runtime.appEnabled("TMAP"))
            assertTrue(runtime.appEnabled("KAKAO"))
        }

        scrollTo("위험 기능 모두 중지")
        rule.onNodeWithText("위험 기능 모두 중지").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("중지했습니다", substring = true).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(automation.settings.value.read)
        assertFalse(automation.settings.value.overlay)
        runBlocking { assertEquals(false, runtime.enabled()) }
        service.onDestroy()
        scenario.close()
    }
}

package com.synovia.callpointer.db

import android.app.Application
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The banner as the shell places it: shown on the idle home tab, hidden for the day, opened from settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class BenefitBannerTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun shown() = rule.onAllNodesWithText("기사님 혜택 안내").fetchSemanticsNodes().isNotEmpty()

    // The host polls every 250 ms of the test clock and needs 1 s of SystemClock time while eligible.
    private fun tick() {
        rule.mainClock.advanceTimeBy(250)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    private fun waitShown(expected: Boolean) = rule.waitUntil(10_000) { tick(); shown() == expected }

    private fun staysHidden() = repeat(12) { tick(); check(!shown()) }

    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun idleHomeShowsHideTodayHidesSettingsOpensThenLogOut() {
        TestBackend.stub
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("benefit_banner", 0).edit().clear().commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        AppShell(rule).signUp()
        // Settings open: home is not idle.
        rule.onNodeWithContentDescription("설정 열기").performClick()
        staysHidden()

        rule.onNodeWithContentDescription("뒤로").performClick()
        waitShown(true)
        rule.onNodeWithText("오늘 안 보기").performClick()
        waitShown(false)
        staysHidden()

        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNodeWithText("기사님 혜택").performClick()
        waitShown(true)
        rule.onNodeWithText("닫기").performClick()
        waitShown(false)

        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNodeWithText("로그아웃").performClick()
        await("회원가입")
        scenario.close()
    }
}

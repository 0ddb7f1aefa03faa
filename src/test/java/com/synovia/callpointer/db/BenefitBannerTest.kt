package com.synovia.callpointer.db

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.ui.benefits.BenefitBannerHost
import com.synovia.callpointer.ui.benefits.BenefitBannerSession
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w480dp-h1600dp")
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

    @Test fun idleHomeShowsHideTodayHidesManualOpens() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("benefit_banner", 0).edit().clear().commit()
        val session = BenefitBannerSession()
        val homeIdle = mutableStateOf(false)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                BenefitBannerHost(
                    homeIdle = homeIdle.value,
                    dismissed = session.dismissed,
                    manualRequested = session.manualRequested,
                    onDismiss = { session.dismissed = true; session.manualRequested = false },
                    workBusy = { false },
                )
            }
        }
        staysHidden()

        homeIdle.value = true
        waitShown(true)
        rule.onNodeWithText("오늘 안 보기").performClick()
        waitShown(false)
        // Hidden for today even once the dismissal is forgotten.
        session.dismissed = false
        staysHidden()

        session.manualRequested = true
        waitShown(true)
    }
}

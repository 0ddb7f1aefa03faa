package com.synovia.callpointer.db

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.preferences.LedgerPreferences
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.ledger.LedgerViewModel
import com.synovia.callpointer.ui.ledger.LedgerViewModelFactory
import com.synovia.callpointer.ui.more.MoreScreen
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w480dp-h2400dp")
class MoreScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun syncAndTargets() {
        val backend = TestBackend.stub
        val app = ApplicationProvider.getApplicationContext<Application>()
        val userId = System.nanoTime() % 1_000_000 + 1
        val ledger = ViewModelProvider(ViewModelStore(), LedgerViewModelFactory(app, userId))[LedgerViewModel::class.java]
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent { MoreScreen(userId, ledger, onLogout = {}, onOpenBenefits = {}) }
        }

        rule.onNodeWithText("지금 동기화").performClick()
        val active = backend.places.places.count { it.get("isActive")?.asBoolean == true }
        await("저장된 장소 ${active}곳")

        rule.waitUntil(10_000) { ledger.loaded.value }
        val dailyChips = rule.onAllNodes(hasText("일 ", substring = true) and hasClickAction())
        dailyChips[0].performClick()
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ledger.targets.value.daily == 150_000L }
        assertEquals(150_000L, runBlocking { LedgerPreferences(app, userId).targets.first().daily })
    }
}

package com.synovia.callpointer.testing

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.app.MainTab
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.ui.auth.AuthUiState
import com.synovia.callpointer.ui.auth.AuthViewModel
import com.synovia.callpointer.ui.benefits.benefitKoreanDate
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The app as a user starts it: MainActivity against the backend stand-in, an account signed up (or
 * logged in) on the sign-in screen, the shell's tabs, and log-out from settings. Today's benefit
 * banner is marked hidden first so it stays off the screens under test.
 */
class AppShell(val rule: ComposeTestRule) {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    lateinit var scenario: ActivityScenario<MainActivity>

    /** Launches MainActivity and signs up a new account; returns its login id. */
    fun start(): String {
        TestBackend.stub
        app.getSharedPreferences("benefit_banner", 0).edit().putString("hidden_date", benefitKoreanDate(System.currentTimeMillis())).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        return signUp()
    }

    /** Waits, with the main looper running (where replies resume), until the condition holds. */
    fun until(condition: () -> Boolean) = rule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun await(text: String) = until { shows(text) }

    fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()

    fun signUp(): String {
        val id = "drv" + System.nanoTime().toString().takeLast(12)
        await("회원가입")
        click("회원가입")
        rule.onNodeWithText("아이디").performTextReplacement(id)
        rule.onNodeWithText("비밀번호").performTextReplacement(PASSWORD)
        rule.onNodeWithText("비밀번호 확인").performTextReplacement(PASSWORD)
        click("가입하기")
        await("콜지도")
        return id
    }

    fun logIn(id: String) {
        await("회원가입")
        rule.onNodeWithText("아이디").performTextReplacement(id)
        rule.onNodeWithText("비밀번호").performTextReplacement(PASSWORD)
        click("로그인")
        await("콜지도")
    }

    fun logOut() {
        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNode(hasText("로그아웃") and hasClickAction()).performScrollTo().performClick()
        await("회원가입")
    }

    fun tab(tab: MainTab) = click(tab.label)

    /** The signed-in user's id and stored token. */
    val userId: Long get() = activityModel<AuthViewModel>().uiState.value.let { (it as AuthUiState.SignedIn).user.id }
    val token: String get() = runBlocking { TokenStorage(app).peekToken()!! }

    /** A view model the shell made in the activity's store (under `key`, or the class's default key). */
    inline fun <reified T : ViewModel> activityModel(key: String? = null): T {
        lateinit var model: T
        rule.waitForIdle()
        scenario.onActivity { val provider = ViewModelProvider(it); model = if (key == null) provider[T::class.java] else provider[key, T::class.java] }
        return model
    }

    companion object {
        const val PASSWORD = "secret-pass"
    }
}

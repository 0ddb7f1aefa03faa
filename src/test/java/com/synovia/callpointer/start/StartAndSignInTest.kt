package com.synovia.callpointer.start

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.app.MainTab
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.auth.authDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.auth.AuthViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)

class StartAndSignInTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun backend() {
        TestBackend.stub
    }

    private fun uniqueId() = "drv" + System.nanoTime().toString().takeLast(12)

    private fun ComposeTestRule.await(text: String) =
        waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.click(text: String) =
        onNode(hasText(text) and hasClickAction()).performClick()

    private fun ComposeTestRule.signUp(id: String, password: String, confirm: String) {
        onNodeWithText("아이디").performTextReplacement(id)
        onNodeWithText("비밀번호").performTextReplacement(password)
        onNodeWithText("비밀번호 확인").performTextReplacement(confirm)
        click("가입하기")
    }

    private fun ComposeTestRule.logIn(id: String, password: String) {
        onNodeWithText("아이디").performTextReplacement(id)
        onNodeWithText("비밀번호").performTextReplacement(password)
        click("로그인")
    }

    private fun ComposeTestRule.awaitShell() {
        await("콜지도")
        MainTab.entries.forEach { onNodeWithText(it.label).assertIsDisplayed() }
    }

    private fun logOut(scenario: ActivityScenario<MainActivity>) =
        scenario.onActivity { ViewModelProvider(it)[AuthViewModel::class.java].logout() }

    @Test fun signUpLogOutLogInAndRestoreAtStart() {
        val id = uniqueId()
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.await("회원가입")
        rule.click("회원가입")
        rule.signUp(id, "secret-pass", "secret-pass")
        rule.awaitShell()
        // Each tab composes in the shell, under its own title.
        MainTab.entries.reversed().forEach { tab ->
            rule.onNode(hasText(tab.label) and hasClickAction()).performClick()
            rule.await(tab.title)
        }
        // Chat opens over the tabs from the top bar, and back returns to the tab.
        rule.onNodeWithContentDescription("채팅상담").performClick()
        rule.await("상담 이력이 없습니다.")
        rule.onNodeWithContentDescription("뒤로").performClick()
        rule.await("콜지도")

        logOut(scenario)
        rule.await("회원가입")
        assertNull(runBlocking { TokenStorage(app).peekToken() })
        rule.logIn(id, "secret-pass")
        rule.awaitShell()

        scenario.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.awaitShell()
        scenario.close()
    }

    @Test fun signUpRulesShowTheirMessages() {
        val taken = uniqueId()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.await("회원가입")
        rule.click("회원가입")
        rule.signUp("ab", "secret-pass", "secret-pass")
        rule.await("아이디는 4~30자의 영문 소문자, 숫자, ., _, -만 사용할 수 있습니다.")

        rule.onNodeWithContentDescription("로그인으로 돌아가기").performClick()
        rule.click("회원가입")
        rule.signUp(taken, "secret-pass", "other-pass")
        rule.await("비밀번호가 일치하지 않습니다.")

        rule.onNodeWithContentDescription("로그인으로 돌아가기").performClick()
        rule.click("회원가입")
        rule.signUp(taken, "secret-pass", "secret-pass")
        rule.awaitShell()
        logOut(scenario)
        rule.await("회원가입")
        rule.click("회원가입")
        rule.signUp(taken.uppercase(), "secret-pass", "secret-pass")
        rule.await("이미 사용 중인 아이디입니다.")

        rule.onNodeWithContentDescription("로그인으로 돌아가기").performClick()
        rule.logIn(taken, "wrong-pass")
        rule.await("아이디 또는 비밀번호를 확인해주세요.")
        scenario.close()
    }

    @Test fun aTokenTheServerRejectsIsDroppedAtStart() {
        var scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.await("회원가입")
        rule.click("회원가입")
        rule.signUp(uniqueId(), "secret-pass", "secret-pass")
        rule.awaitShell()
        scenario.close()
        val storage = TokenStorage(app)
        runBlocking { RetrofitProvider.authApi.logout("Bearer " + storage.peekToken()) }

        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.await("회원가입")
        assertNull(runBlocking { storage.peekToken() })
        scenario.close()
    }

    @Test fun storedTokenIsEncryptedAndAnUnreadableOneIsDropped() = runBlocking {
        val storage = TokenStorage(app)
        val token = "t".repeat(48)
        storage.saveToken(token)
        assertEquals(token, storage.readToken())
        val key = stringPreferencesKey("encrypted_auth_token")
        val stored = app.authDataStore.data.first()[key]!!
        assertNotEquals(token, stored)
        app.authDataStore.edit { it[key] = stored.dropLast(4) + "AAAA" }
        assertNull(storage.readToken())
        assertNull(app.authDataStore.data.first()[key])
    }
}

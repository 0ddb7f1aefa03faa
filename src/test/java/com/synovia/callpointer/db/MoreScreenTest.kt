package com.synovia.callpointer.db

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.benefits.benefitKoreanDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings as the shell opens them: a manual sync, and a target that the ledger tab then shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class MoreScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun await(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    @Test fun syncAndTargetsFromTheShell() {
        val backend = TestBackend.stub
        ApplicationProvider.getApplicationContext<Application>().getSharedPreferences("benefit_banner", 0).edit()
            .putString("hidden_date", benefitKoreanDate(System.currentTimeMillis())).commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        await("회원가입")
        rule.onNode(hasText("회원가입") and hasClickAction()).performClick()
        rule.onNodeWithText("아이디").performTextReplacement("more" + System.nanoTime().toString().takeLast(10))
        rule.onNodeWithText("비밀번호").performTextReplacement("secret-pass")
        rule.onNodeWithText("비밀번호 확인").performTextReplacement("secret-pass")
        rule.onNode(hasText("가입하기") and hasClickAction()).performClick()
        await("콜지도")
        rule.onNodeWithContentDescription("설정 열기").performClick()

        rule.onNodeWithText("지금 동기화").performClick()
        val active = backend.places.places.count { it.get("isActive")?.asBoolean == true }
        await("저장된 장소 ${active}곳")

        // The first daily preset (150,000) differs from the default target (200,000).
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("일 ", substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText("일 ", substring = true) and hasClickAction())[0].performClick()
        rule.onNodeWithContentDescription("뒤로").performClick()
        rule.onNode(hasText("가계부") and hasClickAction()).performClick()
        await("일 목표 150,000원", substring = true)
        scenario.close()
    }
}

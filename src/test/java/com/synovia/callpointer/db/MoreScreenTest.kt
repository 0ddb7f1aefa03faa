package com.synovia.callpointer.db

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Settings as the shell opens them: the first-open sync's places, a manual sync with its message, and
 * a target that the ledger tab then shows.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h2400dp")
class MoreScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun await(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    @Test fun syncAndTargetsFromTheShell() {
        val backend = TestBackend.stub
        val shell = AppShell(rule).apply { start() }
        shell.until { !shell.shows("장소 정보를 동기화하는 중...") }
        rule.onNodeWithContentDescription("설정 열기").performClick()
        val active = backend.places.places.count { it.get("isActive")?.asBoolean == true }
        // The first-open sync's count and time, as Room and the preferences hold them.
        shell.until { shell.shows("저장된 장소 ${active}곳") && !shell.shows("동기화 기록 없음") }

        rule.onNodeWithText("지금 동기화").performClick()
        await("장소 데이터가 최신 상태입니다.")
        await("저장된 장소 ${active}곳")

        // The first daily preset (150,000) differs from the default target (200,000).
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("일 ", substring = true) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(hasText("일 ", substring = true) and hasClickAction())[0].performClick()
        rule.onNodeWithContentDescription("뒤로").performClick()
        rule.onNode(hasText("가계부") and hasClickAction()).performClick()
        await("일 목표 150,000원", substring = true)
        shell.scenario.close()
    }
}

package com.synovia.callpointer.db

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class ChatTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // The chat icon button merges its badge's text.
    private fun badge() = rule.onNodeWithContentDescription("채팅상담").fetchSemanticsNode().config
        .getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text

    @Test fun newThreadSendUnreadAndRead() {
        val backend = TestBackend.stub
        val scenario = AppShell(rule).apply { start() }.scenario
        rule.onNodeWithContentDescription("채팅상담").performClick()

        await("상담 이력이 없습니다.")
        rule.onNodeWithText("새 상담 시작").performClick()
        await("장소 제보")
        rule.onNodeWithText("장소 제보").performClick()
        rule.onNodeWithText("상담 시작").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("메시지")).performTextInput("   ")
        rule.onNodeWithText("상담 시작").assertIsNotEnabled()
        rule.onNode(hasSetTextAction() and hasText("메시지")).performTextReplacement("콜존 위치가 바뀌었어요")
        rule.onNodeWithText("상담 시작").assertIsEnabled().performClick()

        await("대기")
        val thread = backend.chat.threads.values.last()
        assertEquals("PLACE", thread.category)
        rule.onNodeWithText("장소 제보합니다").performClick()
        await("콜존 위치가 바뀌었어요")
        rule.onNode(hasSetTextAction() and hasText("메시지")).performTextInput("사진도 보낼게요")
        rule.onNodeWithText("전송").performClick()
        await("사진도 보낼게요")

        // Closed chat: a staff reply counts as unread on the next poll.
        rule.onNodeWithContentDescription("뒤로").performClick()
        await("콜지도")
        backend.chat.staffReply(thread.id, "확인했습니다")
        // The closed-chat poll runs every 30 s of the test clock; the badge shows the count.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(1_000); badge() == "1" }

        rule.onNodeWithContentDescription("채팅상담").performClick()
        await("장소 제보합니다")
        rule.onNodeWithText("장소 제보합니다").performClick()
        await("확인했습니다")
        rule.waitUntil(10_000) { badge() == null }
        scenario.close()
    }
}

package com.synovia.callpointer.db

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.app.refreshChatLoop
import com.synovia.callpointer.core.auth.AuthSessionManager
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.repository.AuthRepositoryImpl
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.chat.ChatScreen
import com.synovia.callpointer.ui.chat.ChatViewModel
import com.synovia.callpointer.ui.chat.ChatViewModelFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w480dp-h1600dp")
class ChatTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test fun newThreadSendUnreadAndRead() {
        val backend = TestBackend.stub
        val app = ApplicationProvider.getApplicationContext<Application>()
        val loginId = "chat" + System.nanoTime().toString().takeLast(10)
        runBlocking {
            AuthSessionManager(AuthRepositoryImpl(RetrofitProvider.authApi), TokenStorage(app)).signup(loginId = loginId, password = "password123", passwordConfirm = "password123")
        }
        val vm = ChatViewModelFactory(app).create(ChatViewModel::class.java)
        val chatOpen = mutableStateOf(true)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { activity ->
            activity.setContent {
                LaunchedEffect(chatOpen.value) { refreshChatLoop(vm, chatOpen) }
                if (chatOpen.value) ChatScreen(vm)
            }
        }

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
        chatOpen.value = false
        rule.waitForIdle()
        backend.chat.staffReply(thread.id, "확인했습니다")
        // The closed-chat poll runs every 30 s of the test clock.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(1_000); vm.state.value.unread == 1 }

        chatOpen.value = true
        await("장소 제보합니다")
        rule.onNodeWithText("장소 제보합니다").performClick()
        await("확인했습니다")
        rule.waitUntil(10_000) { vm.state.value.unread == 0 }
    }
}

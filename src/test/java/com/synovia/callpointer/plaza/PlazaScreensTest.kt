package com.synovia.callpointer.plaza

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.plaza.Plaza.account
import com.synovia.callpointer.plaza.Plaza.community
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.signal.LogiReviewNavigation
import com.synovia.callpointer.ui.plaza.ChatRoomsScreen
import com.synovia.callpointer.ui.plaza.CompanyViewModel
import com.synovia.callpointer.ui.plaza.JournalNavigation
import com.synovia.callpointer.ui.plaza.PlazaScreen
import com.synovia.callpointer.ui.plaza.CommunityScreen
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlazaScreensTest {
    @get:Rule val rule = createEmptyComposeRule()

    private fun show(content: @Composable () -> Unit) {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    /** Waits with the main looper running, where requests resume. */
    private fun until(condition: () -> Boolean) = Plaza.await { rule.waitForIdle(); condition() }

    private fun idle(model: CommunityViewModel) = until { !model.state.value.busy }

    private fun shows(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun waitText(text: String) = until { shows(text) }

    // J24 and J26 through the screen: the feed shows, a post is written, opened and commented on.
    @Test fun feedShowsAndAPostIsWrittenOpenedAndCommented() {
        TestBackend.stub
        val model = community(account())
        show { CommunityScreen(model, onReviews = {}) }
        idle(model)
        val nickname = "닉${System.nanoTime() % 100000}"
        rule.onNodeWithText("검색·내 메뉴").performClick()
        rule.onNodeWithText("내 프로필").performClick()
        rule.onNode(hasSetTextAction() and hasText("공개 닉네임", substring = true)).performTextInput(nickname)
        rule.onNodeWithTag("publish").performClick()
        until { shows("글쓰기") && !model.state.value.busy }
        rule.onNodeWithText("검색·내 메뉴 닫기").performClick()
        val title = "화면글${System.nanoTime() % 100000}"
        rule.onNodeWithText("글쓰기").performClick()
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(title)
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("화면에서 쓴 본문")
        rule.onNodeWithTag("publish").performClick()
        until { shows("글쓰기") }
        idle(model)
        waitText("자유게시판 · $nickname")
        rule.onNodeWithText(title).performClick()
        waitText("화면에서 쓴 본문")
        rule.onNodeWithText("댓글 쓰기").performClick()
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("화면 댓글")
        rule.onNodeWithTag("publish").performClick()
        until { shows("댓글 쓰기") }
        waitText("화면 댓글")
        assertTrue(TestBackend.stub.community.comments.any { it.body == "화면 댓글" })
    }

    // J28: a room is registered, hearted by the other account and removed by its owner.
    @Test fun roomIsRegisteredHeartedAndRemoved() {
        TestBackend.stub
        val owner = community(account())
        val other = community(account())
        val shown = mutableStateOf<CommunityViewModel>(owner)
        show { key(shown.value) { ChatRoomsScreen(shown.value) } }
        idle(owner)
        val title = "방${System.nanoTime() % 100000}"
        rule.onNodeWithText("카톡방 등록").performClick()
        rule.onNode(hasSetTextAction() and hasText("방 이름")).performTextInput(title)
        rule.onNode(hasSetTextAction() and hasText("초대 링크")).performTextInput("https://open.kakao.com/o/test")
        rule.onNode(hasSetTextAction() and hasText("소개")).performTextReplacement("강남 기사 모임")
        rule.onNodeWithText("저장").performClick()
        until { shows("카톡방 등록") }
        idle(owner)
        val room = TestBackend.stub.community.rooms.single { it.title == title }

        rule.runOnIdle { shown.value = other }
        idle(other)
        waitText(title)
        rule.onAllNodes(hasText("♡ 0")).onFirst().performClick()
        waitText("♥ 1")
        assertEquals(setOf(other.expectedOwner), room.hearts)

        rule.runOnIdle { shown.value = owner }
        idle(owner)
        waitText("♡ 1")
        rule.onAllNodes(hasText("등록 해제")).onFirst().performClick()
        rule.onNode(hasText("등록 해제") and hasAnyAncestor(isDialog())).performClick()
        until { room.deleted }
        until { !shows(title) }
    }

    // The PLAZA tab's hub on the stored token: the feed, the company tab, a company opened from the
    // overlay (LogiReviewNavigation) and a journal draft handed over from the ledger (JournalNavigation).
    @Test fun plazaHubShowsFeedCompaniesAndHandOffs() {
        TestBackend.stub
        val account = account()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        runBlocking { TokenStorage(context).saveToken(account.token) }
        val title = "허브글${System.nanoTime() % 100000}"
        Plaza.post(community(account()), title, "다른 기사의 글")
        val name = "허브업체${System.nanoTime() % 100000}"
        val companyId = Plaza.complete(account, name, "02-333-${System.nanoTime() % 9000 + 1000}")
        val companies = CompanyViewModel(RetrofitProvider.companyApi) { TokenStorage(context).peekToken() }
        show { PlazaScreen(Modifier, companies, account.id) }
        waitText(title)

        until { rule.onAllNodes(hasText("업체정보") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("업체정보") and hasClickAction()).performScrollTo().performClick()
        until { companies.state.value.searched && !companies.state.value.busy }
        assertTrue(companies.state.value.companies.any { it.id == companyId })

        LogiReviewNavigation.companyId.value = companyId
        until { companies.state.value.company?.id == companyId && companies.state.value.trips.isNotEmpty() }
        waitText(name)
        rule.onNodeWithText("뒤로").performClick()
        rule.onNodeWithText("기사광장으로").performClick()
        until { LogiReviewNavigation.companyId.value == null && shows(title) }

        JournalNavigation.requested.value = true
        until { rule.onAllNodes(hasTestTag("community-editor")).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(JournalNavigation.requested.value)
    }
}

package com.synovia.callpointer.plaza

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.synovia.callpointer.app.MainTab
import com.synovia.callpointer.plaza.Plaza.account
import com.synovia.callpointer.plaza.Plaza.community
import com.synovia.callpointer.signal.LogiReviewNavigation
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import com.synovia.callpointer.ui.plaza.CompanyViewModel
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The PLAZA tab from the app's start: MainActivity, accounts signed up on the sign-in screen, the shell's tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class PlazaScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val shell = AppShell(rule)

    @After fun close() = shell.scenario.close()

    private fun waitText(text: String) = shell.await(text)

    private fun gone(text: String) = shell.until { !shell.shows(text) }

    private fun click(text: String) = rule.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Opens the PLAZA tab, then an inner tab if given, waiting for the feed's (or rooms') view model the shell made. */
    private fun plaza(inner: String? = null): CommunityViewModel {
        shell.tab(MainTab.PLAZA)
        val feed = shell.activityModel<CommunityViewModel>("community-public-${shell.userId}")
        shell.until { !feed.state.value.busy }
        if (inner == null) return feed
        click(inner)
        return shell.activityModel<CommunityViewModel>("community-rooms-${shell.userId}").also { rooms -> shell.until { !rooms.state.value.busy } }
    }

    /** Waits until the model is idle and the text shows outside the text fields. */
    private fun shown(model: CommunityViewModel, text: String) =
        shell.until { !model.state.value.busy && rule.onAllNodes(hasText(text, substring = true) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the feed's post of that title. */
    private fun open(model: CommunityViewModel, title: String) {
        shown(model, title)
        rule.onNode(hasText(title) and hasClickAction()).performClick()
        shell.until { model.state.value.detail != null && !model.state.value.busy }
    }

    /** Fills the editor's fields by position and sends it. */
    private fun publish(vararg fields: Pair<Int, String>) {
        fields.forEach { (index, text) -> rule.onAllNodes(hasSetTextAction())[index].performTextReplacement(text) }
        rule.onNodeWithTag("publish").performClick()
    }

    // J24-J26: the feed shows; a post is written, opened, commented on, marked helpful by the other
    // account, edited and deleted by its writer.
    @Test fun postIsWrittenOpenedCommentedMarkedEditedAndDeleted() {
        val writer = shell.start()
        val model = plaza()
        val nickname = "닉${System.nanoTime() % 100000}"
        click("검색·내 메뉴")
        click("내 프로필")
        rule.onNode(hasSetTextAction() and hasText("공개 닉네임", substring = true)).performTextReplacement(nickname)
        rule.onNodeWithTag("publish").performClick()
        shell.until { shell.shows("글쓰기") && !model.state.value.busy }
        click("검색·내 메뉴 닫기")
        val title = "화면글${System.nanoTime() % 100000}"
        click("글쓰기")
        publish(0 to title, 1 to "화면에서 쓴 본문")
        shown(model, "자유게시판 · $nickname")
        open(model, title)
        shown(model, "화면에서 쓴 본문")
        click("댓글 쓰기")
        publish(1 to "화면 댓글")
        shown(model, "화면 댓글")

        shell.logOut()
        shell.signUp()
        val other = plaza()
        open(other, title)
        click("도움됐어요 0")
        shown(other, "도움됐어요 1")

        shell.logOut()
        shell.logIn(writer)
        val again = plaza()
        open(again, title)
        shown(again, "도움됐어요 1")
        // The post's own actions come before its comments'.
        rule.onAllNodes(hasText("수정") and hasClickAction()).onFirst().performClick()
        publish(0 to "$title 고침", 1 to "고친 본문")
        open(again, "$title 고침")
        shown(again, "고친 본문")
        rule.onAllNodes(hasText("삭제") and hasClickAction()).onFirst().performClick()
        rule.onNode(hasText("삭제") and hasAnyAncestor(isDialog())).performClick()
        shell.until { !again.state.value.busy && again.state.value.detail == null }
        gone("$title 고침")
    }

    // J27: another driver's post is reported and blocked (it leaves the feed), then unblocked from
    // the blocks list (it comes back).
    @Test fun reportBlockAndUnblock() {
        shell.start()
        val title = "차단글${System.nanoTime() % 100000}"
        Plaza.post(community(account()), title, "다른 기사의 글")
        val id = TestBackend.stub.community.posts.single { it.title == title }.id
        val model = plaza()
        open(model, title)
        click("신고")
        shown(model, "처리되었습니다.")
        assertTrue(TestBackend.stub.community.reports.any { it["id"].asLong == id })
        open(model, title)
        click("차단")
        shown(model, "처리되었습니다.")
        assertFalse(shell.shows(title))
        click("검색·내 메뉴")
        click("차단 목록")
        shell.until { rule.onAllNodes(hasText("차단") and hasClickAction()).fetchSemanticsNodes().size == 1 }
        click("차단")
        shell.until { rule.onAllNodes(hasText("차단") and hasClickAction()).fetchSemanticsNodes().isEmpty() }
        click("전체")
        shown(model, title)
    }

    // J28: a room is registered, hearted by the other account and by its owner, and removed by its owner.
    @Test fun roomIsRegisteredHeartedAndRemoved() {
        val owner = shell.start()
        plaza("카톡방랭킹")
        val title = "방${System.nanoTime() % 100000}"
        click("카톡방 등록")
        rule.onNode(hasSetTextAction() and hasText("방 이름")).performTextReplacement(title)
        rule.onNode(hasSetTextAction() and hasText("초대 링크")).performTextReplacement("https://open.kakao.com/o/test")
        rule.onNode(hasSetTextAction() and hasText("소개")).performTextReplacement("강남 기사 모임")
        click("저장")
        shell.until { TestBackend.stub.community.rooms.any { it.title == title } }
        waitText("♡ 0")
        val room = TestBackend.stub.community.rooms.single { it.title == title }

        shell.logOut()
        shell.signUp()
        plaza("카톡방랭킹")
        waitText(title)
        rule.onAllNodes(hasText("♡ 0")).onFirst().performClick()
        waitText("♥ 1")

        shell.logOut()
        shell.logIn(owner)
        plaza("카톡방랭킹")
        waitText("♡ 1")
        // The owner hearts the own room too, and the lists stay.
        rule.onAllNodes(hasText("♡ 1")).onFirst().performClick()
        waitText("♥ 2")
        rule.onAllNodes(hasText("등록 해제")).onFirst().performClick()
        rule.onNode(hasText("등록 해제") and hasAnyAncestor(isDialog())).performClick()
        shell.until { room.deleted }
        gone(title)
    }

    // J29: the company a completed trip made is found by search, its trip reviewed and the review
    // updated; a company handed over from the overlay (LogiReviewNavigation) brings PLAZA forward on it.
    @Test fun completedTripsCompanyIsFoundReviewedAndOpenedFromTheOverlay() {
        shell.start()
        val name = "대리운전${System.nanoTime() % 100000}"
        val companyId = Plaza.complete(Account(shell.userId, shell.token), name, "02-555-${System.nanoTime() % 9000 + 1000}")
        plaza("업체정보")
        rule.onNode(hasSetTextAction() and hasText("업체명 또는 대표번호")).performTextReplacement(name)
        click("검색")
        waitText("리뷰 없음 · 0건")
        rule.onNodeWithText("리뷰 없음 · 0건").performClick()
        waitText("선택사항")
        rule.onNodeWithText("선택사항").performClick()
        click("4점")
        rule.onNode(hasSetTextAction()).performTextReplacement("친절한 배차")
        click("전송")
        waitText("리뷰 작성 완료")
        waitText("★ 4.0 · 리뷰 1건")
        rule.onNode(hasText("친절한 배차") and hasClickAction()).performScrollTo().performClick()
        click("2점")
        rule.onNode(hasSetTextAction()).performTextReplacement("배차가 늦음")
        click("전송")
        waitText("★ 2.0 · 리뷰 1건")
        gone("친절한 배차")
        val companies = shell.activityModel<CompanyViewModel>("company_${shell.userId}")
        shell.until { !companies.state.value.busy }
        click("뒤로")
        shell.until { companies.state.value.company == null }

        shell.tab(MainTab.HOME)
        LogiReviewNavigation.companyId.value = companyId
        shell.until { companies.state.value.company?.id == companyId && !companies.state.value.busy }
        waitText("배차가 늦음")
        click("뒤로")
        click("기사광장으로")
        shell.until { LogiReviewNavigation.companyId.value == null && shell.shows("글쓰기") }
    }
}

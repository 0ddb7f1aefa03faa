package com.synovia.callpointer.ledger

import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.app.MainTab
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.remote.company.LogiCompletionRequest
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.remote.ledger.toDomain
import com.synovia.callpointer.data.repository.LedgerRepositoryImpl
import com.synovia.callpointer.data.repository.RoomCandidateStorage
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateAmountMeaning
import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.domain.ledger.CandidateState
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerDatePolicy
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.signal.AssignmentCandidateParser
import com.synovia.callpointer.ui.ledger.LedgerViewModel
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import com.synovia.callpointer.ui.plaza.JournalNavigation
import com.synovia.callpointer.ui.plaza.string
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The LEDGER tab from the app's start: MainActivity, a new account signed up on the sign-in screen,
 * the tab clicked in the shell, against the backend stand-in. The view model is the one the shell made.
 * Default screen size: with a tall one (h1600dp) Robolectric never gets idle once a text field shows
 * in an AlertDialog (the target input).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LedgerScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val shell = AppShell(rule)
    private lateinit var viewModel: LedgerViewModel
    private lateinit var id: String

    @Before fun signUp() {
        id = shell.start()
    }

    @After fun close() = shell.scenario.close()

    private fun open() {
        shell.tab(MainTab.LEDGER)
        viewModel = shell.activityModel("ledger_${shell.userId}")
        until { viewModel.status.value != "가계부 불러오는 중" && viewModel.overview.value != null }
        scrollTo("${LedgerBusinessDay.today()} 업무일")
    }

    private fun until(condition: () -> Boolean) = try {
        shell.until(condition)
    } catch (timeout: Throwable) {
        throw AssertionError("message=${viewModel.message.value} status=${viewModel.status.value} feedback=${viewModel.feedback.value}", timeout)
    }

    private fun waitFor(text: String) = until { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun sampleShows(text: String) = until {
        runCatching { rule.onNodeWithTag("sample-ledger-list").performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /** Waits until the ledger list holds the text, scrolling to it. */
    private fun shows(text: String) = until {
        runCatching { rule.onNodeWithTag("real-ledger-list").performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    private fun scrollTo(text: String) =
        rule.onNodeWithTag("real-ledger-list").performScrollToNode(hasText(text, substring = true))

    private fun tap(tag: String) {
        rule.onNodeWithTag("real-ledger-list").performScrollToNode(hasTestTag(tag))
        rule.onNodeWithTag(tag).performClick()
    }

    private fun formField(label: String, value: String) {
        rule.onNodeWithTag("ledger-draft-form").performScrollToNode(hasText(label, substring = true))
        rule.onNodeWithText(label, substring = true).performTextReplacement(value)
    }

    private fun formButton(label: String) {
        rule.onNodeWithTag("ledger-draft-form").performScrollToNode(hasText(label))
        rule.onNodeWithText(label).performClick()
    }

    private fun addManual(displayed: String, fee: String) {
        tap("ledger-open-manual-editor")
        formField("표시 금액", displayed)
        formField("수수료 (비어 있어도 됨)", fee)
        formButton("추가하고 확정")
    }

    private fun seed(confirm: Boolean) = runBlocking {
        LedgerRepositoryImpl(RetrofitProvider.ledgerApi, TokenStorage(app)).manual(
            ManualLedgerDraft.create(LedgerEditDraft(LedgerSourceApp.LOGI, "D1", System.currentTimeMillis(), displayedAmount = 10_000L, feeAmount = 2_000L), confirm),
        ).entry
    }

    @Test fun completedTripIsListedAndSurvivesANewSession() {
        val call = "ledger-call-${System.nanoTime()}"
        val saved = runBlocking {
            RetrofitProvider.logiTripApi.complete("Bearer ${shell.token}", LogiCompletionRequest(call, "부천 상동", "인천 부평", 30_000L, 6_000L, 1L, System.currentTimeMillis(), "SUCCESS_ALERT", "상동 $call", "032-555-0101"))
        }
        // The trip save reads its ledger entry as the app's own entry.
        assertEquals(24_000L, saved.ledgerEntry!!.toDomain().netAmount)
        open()
        // The trip's entry waits as detected until the driver confirms it.
        shows("미확정 · 자동감지")
        shows("확정 매출 0원")
        tap("confirm-ledger-${saved.ledgerEntry!!.id}")
        shows("확정 매출 30,000원")
        // Logging in again gives a new token for the same user, whose entries stay in a new start.
        shell.logOut()
        shell.logIn(id)
        shell.scenario.close()
        shell.scenario = ActivityScenario.launch(MainActivity::class.java)
        shell.await("콜지도")
        open()
        shows("확정 매출 30,000원")
    }

    @Test fun dayNavigationMovesTheBusinessDay() {
        open()
        val today = LedgerBusinessDay.today()
        tap("ledger-previous-date")
        shows("${LedgerDatePolicy.shift(today, -1)} 업무일")
        // The day after today is refused.
        rule.onNodeWithTag("ledger-next-date").performClick()
        shows("$today 업무일")
        rule.onNodeWithTag("ledger-next-date").performClick()
        rule.waitForIdle()
        assertEquals(today, viewModel.selectedDate.value)
    }

    @Test fun manualEntryShowsInTotalsAndGoalProgress() {
        open()
        addManual("25000", "5000")
        shows("확정 매출 25,000원")
        // LOGI derives gross from the shown amount and net from gross minus fee on both sides, so
        // the save matches and the editor closes.
        assertEquals(false, viewModel.manualEditorOpen.value)
        assertEquals(20_000L, viewModel.entries.value.single().netAmount)
        shows("일 목표 200,000원 · 12.5%")
    }

    @Test fun editConfirmAndVoidChangeTheTotals() {
        val draft = seed(confirm = false)
        open()
        shows("직접입력 초안")
        tap("confirm-ledger-${draft.id}")
        shows("확정 매출 10,000원")

        tap("edit-ledger-${draft.id}")
        formField("매출 (비어 있어도 됨)", "30000")
        formField("수수료 (비어 있어도 됨)", "5000")
        formField("순익 (비어 있으면 앱 정책만 적용)", "25000")
        formButton("저장")
        shows("확정 매출 30,000원")

        tap("edit-ledger-${draft.id}")
        formButton("무효로 남기기")
        shows("합계 제외")
        shows("확정 매출 0원")
    }

    @Test fun staleRevisionShowsTheConflict() {
        val draft = seed(confirm = false)
        open()
        shows("직접입력 초안")
        // Another device confirms first; this screen still holds revision 1.
        runBlocking { LedgerRepositoryImpl(RetrofitProvider.ledgerApi, TokenStorage(app)).update(draft, draft.editable(), true) }
        tap("confirm-ledger-${draft.id}")
        shows("다른 변경사항이 반영되었습니다")
        // The conflict reloads the day, which now holds the confirmed revision.
        shows("확정 매출 10,000원")
    }

    @Test fun targetsByChipAndDirectInput() {
        open()
        scrollTo("일 150,000원")
        rule.onNodeWithText("일 150,000원").performClick()
        shows("일 목표 150,000원")
        tap("ledger-daily-target-input")
        rule.onNodeWithTag("ledger-target-field").performTextReplacement("1000000001")
        rule.onNodeWithTag("ledger-target-save").assertIsNotEnabled()
        rule.onNodeWithTag("ledger-target-field").performTextReplacement("250000")
        rule.onNodeWithTag("ledger-target-save").performClick()
        shows("일 목표 250,000원")
    }

    @Test fun shareOpensAJournalDraftInThePlaza() {
        open()
        tap("ledger-share")
        until { rule.onAllNodesWithTag("community-editor").fetchSemanticsNodes().isNotEmpty() }
        assertFalse(JournalNavigation.requested.value)
        assertEquals("JOURNAL", string(shell.activityModel<CommunityViewModel>("community-public-${shell.userId}").draft.value, "type"))
    }

    @Test fun sampleFeedbackPerPeriodAndTone() {
        open()
        rule.onNodeWithTag("ledger-tab-sample").performClick()
        rule.onNodeWithTag("sample-ledger-list").performScrollToNode(hasTestTag("ledger-analyze"))
        rule.onNodeWithTag("ledger-analyze").performClick()
        sampleShows("현재 흐름입니다")
        // Both samples fall on today, so only the daily period has enough days.
        sampleShows("운행 기록이 3일 이상 필요합니다")
        sampleShows("운행 기록이 7일 이상 필요합니다")
        rule.onNodeWithTag("sample-ledger-list").performScrollToNode(hasTestTag("tone-STRICT"))
        rule.onNodeWithTag("tone-STRICT").performClick()
        until { viewModel.tone.value.name == "STRICT" }
        rule.onNodeWithTag("sample-ledger-list").performScrollToNode(hasTestTag("ledger-analyze"))
        rule.onNodeWithTag("ledger-analyze").performClick()
        sampleShows("더 밀어붙이세요")
    }

    @Test fun candidateCaptureListOpenSaveAndExclude() {
        val token = shell.token
        val owner = AssignmentCandidateParser.hash(token)
        val candidates = AssignmentCandidateRepository(RoomCandidateStorage(CallPointerDatabase.getInstance(app).assignmentCandidateDao())) { owner }
        fun candidate(key: String, amount: Long) = AssignmentCandidate(
            owner = owner, identityKey = key, identityStrength = "CONTINUOUS_DETAIL", sourceApp = LedgerSourceApp.LOGI,
            packageName = "com.logisoft.Logi4", variant = "D1", firstSeen = System.currentTimeMillis(), lastSeen = System.currentTimeMillis(),
            departure = "부천 상동", destination = "인천 부평", amount = amount, unit = "원", meaning = CandidateAmountMeaning.GROSS,
            payment = CandidatePayment.CASH, rule = "TEST",
        )
        val kept = runBlocking { candidates.observe(candidate("keep-$token", 18_000L)) }
        val dropped = runBlocking { candidates.observe(candidate("drop-$token", 9_000L)) }
        open()
        shows("완료 확인 필요")
        // Capture turns on only through the consent dialog.
        tap("assignment-capture-toggle")
        rule.onNodeWithText("안내 확인 · 수집 켜기").performClick()
        until { viewModel.assignmentCaptureEnabled.value }
        tap("exclude-candidate-${dropped.id}")
        until { viewModel.assignmentCandidates.value.single { it.id == dropped.id }.state == CandidateState.EXCLUDED }

        tap("open-candidate-${kept.id}")
        waitFor("배정 후보 검토 · 사용자 완료 확인")
        // The user's completion check is the only checkbox of the form.
        rule.onNode(isToggleable()).performClick()
        formButton("추가하고 확정")
        shows("확정 매출 18,000원")
        until { viewModel.assignmentCandidates.value.single { it.id == kept.id }.state == CandidateState.LINKED }
    }
}

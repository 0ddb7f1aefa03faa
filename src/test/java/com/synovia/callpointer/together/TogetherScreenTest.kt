package com.synovia.callpointer.together

import android.Manifest
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.kakao.vectormap.MapView
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.remote.rides.dto.CreateRideRequestDto
import com.synovia.callpointer.data.remote.rides.dto.ParticipationRequestDto
import com.synovia.callpointer.data.remote.together.LocationUpdateDto
import com.synovia.callpointer.data.repository.AuthRepositoryImpl
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.benefits.benefitKoreanDate
import com.synovia.callpointer.ui.together.TogetherViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Tall enough for the detail under the map; at some widths (411dp) Robolectric never idles with
// the write form's text fields in a dialog (robolectric#8460).
@Config(qualifiers = "w320dp-h891dp")
class TogetherScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val backend get() = TestBackend.stub

    private class Account(val id: Long, val token: String, val loginId: String)

    private var accounts = 0

    @Before fun startBackend() {
        TestBackend.stub
        // The benefit banner, hidden for today, stays off the idle HOME tab.
        app.getSharedPreferences("benefit_banner", 0).edit().putString("hidden_date", benefitKoreanDate(System.currentTimeMillis())).commit()
    }

    /** A new account signed up on the stand-in through the app's auth repository. */
    private fun account(): Account = runBlocking {
        val loginId = "together${System.nanoTime() % 1_000_000_000}${++accounts}"
        AuthRepositoryImpl(RetrofitProvider.authApi).signup(loginId, "password123", "password123").let { Account(it.user.id, it.token, loginId) }
    }

    /** The app from its start, logged in on the sign-in screen, on the TOGETHER tab. */
    private fun open(account: Account): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also(scenarios::add).also { logIn(account) }

    private fun logIn(account: Account) {
        text("회원가입")
        rule.onNodeWithText("아이디").performTextReplacement(account.loginId)
        rule.onNodeWithText("비밀번호").performTextReplacement("password123")
        rule.onNode(hasText("로그인") and hasClickAction()).performClick()
        tab("함께가기")
    }

    private fun tab(label: String) = text(label).let { rule.onNode(hasText(label) and hasClickAction()).performClick() }

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After fun closeScenarios() = scenarios.forEach { it.close() }

    private fun post(owner: Account, message: String, capacity: Int = 4): Long = runBlocking {
        RetrofitProvider.ridesApi.create(
            "Bearer ${owner.token}",
            CreateRideRequestDto("PICKUP_REQUEST", message, "01012345678", 37.5, 126.9, "MAP_POINT", capacity),
        ).id!!
    }

    private fun text(value: String): SemanticsNodeInteraction {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(value, substring = true).fetchSemanticsNodes().isNotEmpty() }
        return rule.onAllNodesWithText(value, substring = true)[0]
    }

    private fun click(value: String) {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(value))
        rule.onNodeWithText(value).performClick()
    }

    private fun scrolledTo(value: String) =
        runCatching { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(value, substring = true)) }.isSuccess

    /** Waits until a row of the list holds the text, scrolled into view. */
    private fun listed(value: String): SemanticsNodeInteraction {
        rule.waitUntil(10_000) { scrolledTo(value) }
        return rule.onAllNodesWithText(value, substring = true)[0]
    }

    private fun gone(value: String) = rule.waitUntil(10_000) { !scrolledTo(value) }

    private fun dismissConsent() = text("위치 공유하고 사용하기").let { rule.onNodeWithText("취소").performClick() }

    private fun locationAt(latitude: Double, longitude: Double) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            accuracy = 12f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    private fun labels(scenario: ActivityScenario<MainActivity>, layerId: String): List<Any?> {
        var tags: List<Any?> = emptyList()
        scenario.onActivity { activity ->
            val map = findMap(activity.window.decorView)?.kakaoMap
            tags = map?.labelManager?.layers?.firstOrNull { it.layerId == layerId }?.labels?.map { it.tag }.orEmpty()
        }
        return tags
    }

    private fun findMap(view: View): MapView? = view as? MapView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findMap(group.getChildAt(it)) } }

    private fun viewModel(scenario: ActivityScenario<MainActivity>, account: Account): TogetherViewModel {
        lateinit var model: TogetherViewModel
        scenario.onActivity { model = ViewModelProvider(it)["together_${account.id}", TogetherViewModel::class.java] }
        return model
    }

    @Test fun listsPostsOnMapAndListAndOpensDetailToCall() {
        val owner = account()
        val id = post(owner, "강남역 픽업 구해요 ${owner.id}")
        val scenario = open(account())
        dismissConsent()

        listed("강남역 픽업 구해요 ${owner.id}")
        rule.waitUntil(10_000) { id in labels(scenario, "callpointer_ride_posts") }
        listed("강남역 픽업 구해요 ${owner.id}").performSemanticsAction(SemanticsActions.OnClick)
        text("01012345678")
        click("전화하기")
        var dial: Intent? = null
        scenario.onActivity { dial = shadowOf(it).nextStartedActivity }
        dial!!
        assertEquals(Intent.ACTION_DIAL, dial!!.action)
        assertEquals("tel:01012345678", dial!!.dataString)
        click("길찾기")
        text("현재 위치를 확인해주세요.")

        click("닫기")
        click("픽업 요청")
        gone("강남역 픽업 구해요 ${owner.id}")
        assertFalse(id in labels(scenario, "callpointer_ride_posts"))
    }

    @Test fun formRefusesEmptyMessageBadPhoneAndCapacityOutOfRangeThenPostsAtCurrentLocationAndKeepsPhone() {
        val writer = account()
        locationAt(37.4979, 127.0276)
        val scenario = open(writer)
        dismissConsent()

        rule.onNodeWithContentDescription("내 위치").performClick()
        rule.waitUntil(10_000) { viewModel(scenario, writer).currentLocation.value != null }
        rule.onNodeWithText("글 올리기", useUnmergedTree = true).performClick()
        rule.onNodeWithText("기기 번호 제안").performClick()
        text("번호를 직접 입력해주세요.")
        rule.onNodeWithText("연락받을 번호").performTextReplacement("010-9876-5432")
        rule.onNodeWithText("올리기").performClick()
        text("메시지를 입력해주세요.")
        rule.onNodeWithText("메시지").performTextReplacement("역삼 택틀 같이 가실 분 ${writer.id}")
        rule.onNodeWithText("연락받을 번호").performTextReplacement("02-12")
        rule.onNodeWithText("올리기").performClick()
        text("연락번호를 확인해주세요.")
        rule.onNodeWithText("연락받을 번호").performTextReplacement("010-9876-5432")
        viewModel(scenario, writer).updateCapacity(9)
        rule.onNodeWithText("올리기").performClick()
        text("모집 인원을 2~8명으로 선택해주세요.")
        assertTrue(backend.together.posts.values.none { it.ownerId == writer.id })

        rule.onNodeWithText("3명").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("올리기").performClick()
        text("게시글을 올렸습니다.")
        listed("역삼 택틀 같이 가실 분 ${writer.id}")
        val stored = backend.together.posts.values.last { it.ownerId == writer.id }
        assertEquals("01098765432", stored.contactPhone)
        assertEquals("CURRENT", stored.locationMode)
        assertEquals(3, stored.capacity)
        assertEquals(37.4979, stored.latitude, 1e-9)
        // The own CURRENT post is drawn at the own location.
        rule.waitUntil(10_000) { labels(scenario, "callpointer_together_location") == listOf(stored.id) }
        assertEquals("01098765432", runBlocking { ContactPreferences(app, writer.id).readPhone() })

        // A number saved in settings fills the next form of the tab opened before.
        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNodeWithText("번호 수정").performScrollTo().performClick()
        rule.onNodeWithText("새 번호").performTextReplacement("010-5555-1234")
        rule.onNodeWithText("저장").performClick()
        text("연락번호를 저장했습니다.")
        tab("함께가기")
        dismissConsent()
        rule.onNodeWithText("글 올리기", useUnmergedTree = true).performClick()
        text("01055551234")
    }

    @Test fun secondUserJoinsAndLeavesThenOwnerClosesAndDeletes() {
        val owner = account()
        val rider = account()
        val message = "사당 지원차량 ${owner.id}"
        val id = post(owner, message)
        val full = post(owner, "2인 택틀 ${owner.id}", capacity = 2)
        open(rider)
        dismissConsent()

        // A post that filled meanwhile: the server's reason shows.
        listed("2인 택틀 ${owner.id}").performSemanticsAction(SemanticsActions.OnClick)
        text("1/2명")
        runBlocking { RetrofitProvider.ridesApi.join("Bearer ${account().token}", ParticipationRequestDto(full)) }
        click("참여하기")
        text("모집 인원이 모두 찼습니다.")
        click("닫기")

        listed(message).performSemanticsAction(SemanticsActions.OnClick)
        click("참여하기")
        text("참여했습니다.")
        text("2/4명")
        assertTrue(rider.id in backend.together.posts.getValue(id).joined)
        click("참여 취소")
        text("참여를 취소했습니다.")
        assertTrue(backend.together.posts.getValue(id).joined.isEmpty())

        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNodeWithText("로그아웃").performClick()
        logIn(owner)
        dismissConsent()
        listed(message).performSemanticsAction(SemanticsActions.OnClick)
        click("마감하기")
        text("게시글을 마감했습니다.")
        listed("마감 · 내 글")
        assertEquals("CLOSED", backend.together.posts.getValue(id).status)
        listed(message).performSemanticsAction(SemanticsActions.OnClick)
        click("삭제")
        text("이 함께가기 글을 삭제하시겠습니까?")
        rule.onNode(hasText("삭제") and hasAnyAncestor(isDialog())).performClick()
        text("게시글을 삭제했습니다.")
        gone(message)
        assertFalse(id in backend.together.posts)
    }

    @Test fun sharingWithConsentSendsPositionShowsNearbyDriverAndStops() {
        val me = account()
        val other = account()
        runBlocking { RetrofitProvider.togetherApi.update("Bearer ${other.token}", LocationUpdateDto(37.5010, 127.0300, 8f)) }
        locationAt(37.5000, 127.0290)
        val scenario = open(me)

        text("위치 공유하고 사용하기").performClick()
        sharingUntil(37.5000) { me.id in backend.together.positions }
        text("위치 공유 중 · 주변 기사 1명")
        rule.waitUntil(10_000) { other.id in labels(scenario, "callpointer_together_users") }

        // The background stops sharing; the foreground starts it again.
        scenario.moveToState(Lifecycle.State.CREATED)
        rule.waitUntil(10_000) { me.id !in backend.together.positions }
        scenario.moveToState(Lifecycle.State.RESUMED)
        sharingUntil(37.5001) { me.id in backend.together.positions }

        // Leaving the tab stops it too.
        tab("홈")
        rule.waitUntil(10_000) { me.id !in backend.together.positions }
        tab("함께가기")
        sharingUntil(37.5002) { me.id in backend.together.positions }

        // A consent reset in settings makes the tab ask again.
        rule.onNodeWithContentDescription("설정 열기").performClick()
        rule.onNodeWithText("동의 초기화").performScrollTo().performClick()
        rule.onNodeWithText("초기화").performClick()
        tab("함께가기")
        text("위치 공유하고 사용하기").performClick()
        sharingUntil(37.5003) { me.id in backend.together.positions }

        // Turning sharing off is the answer: no consent dialog opens.
        click("공유 끄기")
        text("위치 공유 꺼짐")
        rule.waitUntil(10_000) { me.id !in backend.together.positions }
        text("공유 켜기")
        rule.onNodeWithText("위치 공유하고 사용하기").assertDoesNotExist()
    }

    /** Feeds fixes and lets the session's 8 s rounds pass until the condition holds. */
    private fun sharingUntil(latitude: Double, condition: () -> Boolean) {
        repeat(60) {
            if (condition()) return
            locationAt(latitude, 127.0290)
            rule.mainClock.advanceTimeBy(1_000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Thread.sleep(50)
            rule.waitForIdle()
        }
        assertTrue(condition())
    }
}

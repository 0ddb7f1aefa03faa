package com.synovia.callpointer.home

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.kakao.vectormap.KakaoMap
import com.kakao.vectormap.LatLng
import com.kakao.vectormap.MapView
import com.kakao.vectormap.camera.CameraUpdateFactory
import com.synovia.callpointer.MainActivity
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.repository.ReturnAdviceRepositoryImpl
import com.synovia.callpointer.domain.repository.ReturnAdviceException
import com.synovia.callpointer.testing.AppShell
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.home.LocationPoint
import com.synovia.callpointer.ui.home.ReturnNearbySummary
import com.synovia.callpointer.ui.home.ReturnRouteRequest
import com.synovia.callpointer.ui.home.RouteDestination
import com.synovia.callpointer.ui.home.RouteLaunchResult
import com.synovia.callpointer.ui.home.RouteMode
import com.synovia.callpointer.ui.home.launchKakaoRoute
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun closeActivity() {
        scenario?.close()
    }

    /** The app from its start: signs up on the sign-in screen and lands on HOME, the first tab. */
    private fun launch(): MainActivity {
        // The benefit banner, hidden for today, stays off the idle HOME tab.
        lateinit var activity: MainActivity
        scenario = AppShell(rule).apply { start() }.scenario.onActivity { activity = it }
        // The sync starts with the screen; its status line goes once it ends.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("장소 정보를 동기화하는 중...").fetchSemanticsNodes().isEmpty() }
        return activity
    }

    private fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    private fun locatedAt(latitude: Double, longitude: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude
                this.longitude = longitude
                accuracy = 5f
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            },
        )
        rule.waitForIdle()
    }

    private fun map(activity: MainActivity): KakaoMap {
        fun find(view: View): MapView? =
            view as? MapView ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        rule.waitUntil(5_000) { find(activity.window.decorView)?.kakaoMap != null }
        return find(activity.window.decorView)!!.kakaoMap!!
    }

    private fun KakaoMap.placeTags(): Set<Long> =
        labelManager.layers.firstOrNull { it.layerId == "callpointer_places" }?.labels.orEmpty().map { (it.tag as Number).toLong() }.toSet()

    private fun KakaoMap.moveTo(latitude: Double, longitude: Double, zoom: Int) {
        moveCamera(CameraUpdateFactory.newCenterPosition(LatLng.from(latitude, longitude), zoom), null)
        shadowOf(Looper.getMainLooper()).idle()
        rule.waitForIdle()
    }

    private fun search(text: String) {
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithContentDescription("검색").performClick()
        rule.waitForIdle()
    }

    private fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun syncedPlacesShowAsLabelsByZoomAndTypeAndTapsPickDestinations() {
        val activity = launch()
        val map = map(activity)
        // 역삼역 공중화장실 (4) at the centre; the restroom and the next call zone (2) show at 15,
        // the delivery place (3), 1.2 km east, at 13 where restrooms hide.
        map.moveTo(37.5008, 127.0365, 15)
        rule.waitUntil(10_000) { map.placeTags().containsAll(listOf(2L, 4L)) }
        assertFalse(3L in map.placeTags())
        map.moveTo(37.5008, 127.0365, 13)
        assertTrue(3L in map.placeTags())
        assertFalse(4L in map.placeTags())

        map.moveTo(37.5008, 127.0365, 15)
        rule.onNodeWithText("화장실").performClick()
        rule.waitForIdle()
        assertEquals(setOf(1L, 2L), map.placeTags().intersect(setOf(1L, 2L, 4L)))
        rule.onNodeWithText("화장실").performClick()
        rule.waitForIdle()
        assertTrue(4L in map.placeTags())

        val restroom = map.labelManager.layers.first { it.layerId == "callpointer_places" }.labels.first { it.tag == 4L }
        assertTrue(map.performLabelClick(restroom))
        rule.waitForIdle()
        rule.onNodeWithText("역삼역 공중화장실").assertExists()
        rule.onNodeWithText("화장실 · 서울 강남구 테헤란로 156").assertExists()

        map.performTerrainClick(10, 10)
        rule.waitForIdle()
        rule.onNodeWithText("선택한 위치").assertExists()
        val pins = map.labelManager.layers.first { it.layerId == "callpointer_map_point" }.labels
        assertEquals(1, pins.size)
    }

    @Test fun failedSyncOffersRetry() {
        TestBackend.stub.places.failure = "점검 중"
        try {
            launch()
            waitForText("최신 장소 정보를 불러오지 못했습니다.")
        } finally {
            TestBackend.stub.places.failure = null
        }
        rule.onNodeWithText("다시 시도").performClick()
        // Syncing, then a successful sync leaves no status line.
        rule.waitUntil(10_000) {
            listOf("최신 장소 정보를 불러오지 못했습니다.", "장소 정보를 동기화하는 중...").all { text ->
                rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
            }
        }
    }

    @Test fun searchPickShowsPreviewCountsAndAdvice() {
        grantLocation()
        launch()
        locatedAt(37.4979, 127.0276)
        search("콜존")
        waitForText("역삼 먹자골목 콜존")
        rule.onNodeWithText("강남역 콜존").assertExists()
        search("   ")
        rule.onNodeWithText("역삼 먹자골목 콜존").assertDoesNotExist()

        search("먹자골목")
        waitForText("역삼 먹자골목 콜존")
        rule.onNodeWithText("역삼 먹자골목 콜존").performClick()
        rule.waitForIdle()
        // Within 2 km of 역삼 먹자골목: both call zones (one popular), the delivery place and the
        // restroom; the custom place is 2.5 km away.
        waitForText("반경 2km · 대리콜지 2 (인기 1) · 탁송처 1 · 화장실 1 · 기타 0")
        waitForText("AI 복귀 조언: 역삼 먹자골목 콜존 까지", substring = true)
    }

    @Test fun routeButtonSendsKakaoMapIntent() {
        grantLocation()
        val activity = launch()
        locatedAt(37.4979, 127.0276)
        val map = map(activity)
        map.moveTo(37.5008, 127.0365, 16)
        rule.waitUntil(10_000) { 4L in map.placeTags() }
        map.performLabelClick(map.labelManager.layers.first { it.layerId == "callpointer_places" }.labels.first { it.tag == 4L })
        rule.waitForIdle()
        rule.onNodeWithText("경로검색").performClick()
        rule.waitForIdle()
        rule.onNodeWithText("경로 검색 열기").performClick()
        rule.waitForIdle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("kakaomap://route?sp=37.4979000,127.0276000&ep=37.5008000,127.0365000&by=car", intent.dataString)
    }

    @Test fun deniedLocationSaysSoAndRetryAsksAgain() {
        val activity = launch()
        val first = shadowOf(activity).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in first.requestedPermissions)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        activity.onRequestPermissionsResult(
            first.requestCode,
            first.requestedPermissions,
            IntArray(first.requestedPermissions.size) { PackageManager.PERMISSION_DENIED },
        )
        rule.waitForIdle()
        rule.onNodeWithText("위치 권한이 없어 현재 위치를 표시할 수 없습니다.").assertExists()
        rule.onNodeWithText("권한 허용").performClick()
        rule.waitForIdle()
        assertNotEquals(first, shadowOf(activity).lastRequestedPermission)
    }

    @Test fun routeFallsBackToWebThenFails() {
        val start = LocationPoint(37.4979, 127.0276, 5f)
        val destination = RouteDestination("역삼역", 37.5008, 127.0365)
        shadowOf(app).checkActivities(true)
        assertEquals(RouteLaunchResult.FAILED, launchKakaoRoute(app, start, destination, RouteMode.FOOT))
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("browser", "Browser"))
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName("browser", "Browser"),
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            },
        )
        assertEquals(RouteLaunchResult.MOBILE_WEB, launchKakaoRoute(app, start, destination, RouteMode.FOOT))
        assertTrue(shadowOf(app).nextStartedActivity.dataString!!.endsWith("&by=foot"))
    }

    @Test fun adviceNeedsAValidToken() = runBlocking {
        TestBackend.stub
        val request = ReturnRouteRequest(37.4979, 127.0276, 0L, RouteDestination("역삼역", 37.5008, 127.0365), 1L)
        val summary = ReturnNearbySummary(1, 0, 1, 0, 0)
        val tokens = TokenStorage(app)
        val repository = ReturnAdviceRepositoryImpl(RetrofitProvider.aiAdviceApi, tokens)
        tokens.clearToken()
        assertEquals("로그인이 필요합니다.", adviceError { repository.getAdvice(request, summary) })
        tokens.saveToken("not-a-session")
        assertEquals("로그인이 만료되었습니다.", adviceError { repository.getAdvice(request, summary) })
    }

    private suspend fun adviceError(block: suspend () -> Unit): String? =
        try {
            block()
            fail("no error")
            null
        } catch (error: ReturnAdviceException) {
            error.message
        }
}

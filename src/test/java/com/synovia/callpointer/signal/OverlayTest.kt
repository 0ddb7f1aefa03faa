package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityWindowInfo
import android.view.WindowManager
import android.graphics.drawable.ColorDrawable
import com.synovia.callpointer.data.repository.LedgerRepositoryImpl
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.trip.TripOverlayMode
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.app.MainTab
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.testing.AppShell
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating call card from the app's start, fed by the real accessibility service, route resolver and stand-in route engine. */
@RunWith(RobolectricTestRunner::class)
class OverlayTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val shell = AppShell(rule)
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var reader: CallPointerAccessibilityService
    private val opened = mutableListOf<ServiceController<FloatingOverlayService>>()

    @Before fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        CallDiagnostics.clear()
        // The trip runtime is a process singleton; a fresh one keeps this test's trips (and review drafts) in this test's app.
        LogiLifecycleRuntime::class.java.getDeclaredField("current").apply { isAccessible = true }.set(null, null)
        shell.start()
        runBlocking {
            val automation = SignalAutomation.get(app)
            automation.settings.first { it.loaded }
            automation.setAutoOverlay(true)
            automation.setSimpleEta(false)
        }
        reader = Robolectric.setupService(CallPointerAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(reader)
    }

    // A card left running would follow the next test's LOGI trip; a review's company request would open the next shell on PLAZA.
    @After fun tearDown() {
        opened.forEach { it.destroy() }
        LogiReviewNavigation.companyId.value = null
    }

    private fun await(what: String, seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1_000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    private fun node(pkg: String, cls: String, text: String = "", click: Boolean = false, id: String = "", vararg kids: AccessibilityNodeInfo) =
        AccessibilityNodeInfo.obtain().apply {
            packageName = pkg; className = cls; this.text = text
            if (id.isNotEmpty()) viewIdResourceName = if (':' in id) id else "$pkg:id/$id"
            isClickable = click; isEnabled = true; isVisibleToUser = true
            setBoundsInScreen(Rect(0, 100, 1080, 300))
            kids.forEach { shadowOf(this).addChild(it) }
        }

    /** A LOGI list row clicked by the driver, as the accessibility service receives it. */
    private fun clickLogiRow(departure: String, destination: String): CallSignalEvaluation {
        val pkg = "com.logisoft.Logi4"
        val row = node(pkg, "android.widget.RelativeLayout", click = true, kids = arrayOf(
            node(pkg, "android.widget.TextView", "1.2km"), node(pkg, "android.widget.TextView", "25,000원 $departure"),
            node(pkg, "android.widget.TextView", destination)))
        reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = pkg
            Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(row)
        })
        return SignalAutomation.get(app).controller.state.value.latest!!
    }

    private fun show(pkg: String, root: AccessibilityNodeInfo) {
        shadowOf(reader).setRootInActiveWindow(root)
        reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
    }

    /** The card the accessibility service started for the controller's automatic request (or as [match] says). */
    private fun started(match: (Intent) -> Boolean = { it.hasExtra("autoRequestId") }): ServiceController<FloatingOverlayService> {
        val intent = generateSequence { shadowOf(app).nextStartedService }.last(match)
        assertEquals(FloatingOverlayService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(FloatingOverlayService::class.java, intent).create().startCommand(0, 1).also { opened += it }
    }

    private fun FloatingOverlayService.button(label: String): Button {
        fun find(view: View): Button? = when {
            view is Button && view.text == label -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(card!!)!!
    }

    private val FloatingOverlayService.timeLine get() = compactLines[2].text.toString()

    /** J32/J33: a LOGI call shows its grade, then its map route minutes; mini and time-mode toggles change the card; closing keeps it away. */
    @Test fun logiCardShowsRouteMinutesTogglesAndCloses() {
        val evaluation = clickLogiRow("강남역", "선릉 배달 대기")
        // Without verified minutes the call is graded only after the route comes back.
        assertEquals(SignalLevel.UNKNOWN, evaluation.signalLevel)
        val service = started().get()
        await("route minutes") { service.timeLine.startsWith("예상 운행 약") }
        assertTrue(service.displayedLevel != SignalLevel.UNKNOWN.name)
        assertEquals(SignalAppearance.label(SignalLevel.valueOf(service.displayedLevel)), service.headerView!!.text.toString())

        service.button("접기/펼치기").performClick()
        await("collapsed") { service.presentationMode == OverlayPresentationMode.COLLAPSED }
        assertTrue(service.headerView!!.text.toString().endsWith("로지"))
        assertEquals(View.GONE, service.compactLines[0].visibility)
        service.button("접기/펼치기").performClick()
        await("expanded") { service.presentationMode == OverlayPresentationMode.EXPANDED }

        service.button("시간 방식").performClick()
        await("time mode changed") { service.timeLine == "시간 방식 변경 · 다음 콜 선택 시 적용" }
        assertEquals("UNKNOWN", service.displayedLevel)

        service.button("✕").performClick()
        assertNull(service.card)
        assertNull(SignalAutomation.get(app).controller.state.value.display)
    }

    /** J33: a route the stand-in can't place shows its failure on the card. */
    @Test fun unplaceableRouteShowsItsFailure() {
        clickLogiRow("한림읍", "애월읍")
        val service = started().get()
        await("route failure") { service.timeLine == "주소 확인 필요" || service.timeLine == "시간 확인 불가" }
        assertEquals("UNKNOWN", service.displayedLevel)
    }

    /** A LOGI 상세배차정보 screen read by the service: the trip is assigned. */
    private fun assign(order: String, departure: String) {
        val pkg = "com.logisoft.Logi4"
        fun text(id: String, t: String) = node(pkg, "android.widget.TextView", t, id = id)
        show(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(
            text("txtTitle", "상세배차정보"), text("txtTNo", order), text("txtStart", departure), text("txtDest", "인천 부평"),
            text("txtCharge", "30,000원"), text("txtDepositAmount", "6,000원"), text("txtBranchName", "상동대리 $order"), text("btnOfficeCall", "032-555-0101"),
            node(pkg, "android.widget.Button", "완료처리", click = true, id = "btnComplete"), node(pkg, "android.widget.Button", "배차취소", click = true, id = "btnCancelAlloc"),
        )))
        assertEquals(TripOverlayMode.ASSIGNED, LogiLifecycleRuntime.get(app).state.value!!.mode)
    }

    /** The 완료처리 click and the success alert read by the service; the trip is completed and its save starts. */
    private fun complete() {
        val pkg = "com.logisoft.Logi4"
        reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = pkg
            Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(node(pkg, "android.widget.Button", "완료처리", click = true, id = "btnComplete"))
        })
        show(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(node(pkg, "android.widget.TextView", "오더가 완료 되었습니다.", id = "android:id/message"))))
        assertEquals(TripOverlayMode.COMPLETED, LogiLifecycleRuntime.get(app).state.value!!.mode)
    }

    private fun tabSelected(tab: MainTab) = rule.onAllNodes(isSelected() and hasText(tab.label)).fetchSemanticsNodes().isNotEmpty()

    /** J33/J35: an assignment whose departure is a full address gets a card whose 출발길 routes there; completed, the trip is saved into the ledger; a second trip's save toasts again. */
    @Test fun logiAssignmentThenCompletionSavesTripToLedger() {
        val order = System.nanoTime().toString().takeLast(9)
        val departure = "서울특별시 강남구 역삼동 858"
        assign(order, departure)
        val card = started { !it.hasExtra("autoRequestId") }.get()
        // The stand-in's place search knows 강남역 콜존 at this address.
        await("departure placed") { LogiLifecycleRuntime.get(app).state.value!!.departurePoint != null }
        assign(order, departure) // a redraw of the same trip keeps its points
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply { setLocationEnabled(true); setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.5665; longitude = 126.978; elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos() })
        card.button("출발길").performClick()
        await("route sent") { generateSequence { shadowOf(app).nextStartedActivity }.any { it.dataString == "kakaomap://route?sp=37.5665000,126.9780000&ep=37.4979000,127.0276000&by=car" } }
        complete()
        val ledger = LedgerRepositoryImpl(RetrofitProvider.ledgerApi, TokenStorage(app))
        await("trip saved") { LogiLifecycleRuntime.get(app).saveStatus.value == "운행 저장 완료" }
        val entry = runBlocking { ledger.day(LedgerBusinessDay.today()) }.entries.single { it.departureSummary == departure }
        assertEquals(24_000L, entry.netAmount)
        // The card's toasts: the second trip's save shows one too.
        val toasts = ShadowToast.shownToastCount()
        val next = (order.toLong() + 1).toString()
        assign(next, "부천 상동 $next")
        complete()
        await("second trip saved") { ShadowToast.shownToastCount() > toasts && ShadowToast.getTextOfLatestToast() == "운행 저장 완료" }
    }

    /** J35: the saved trip's review card: five stars, a sent review opens 기사광장; after a tab change its 가계부 opens LEDGER. */
    @Test fun reviewSentThenLedgerButtonOpensLedger() {
        val order = System.nanoTime().toString().takeLast(9)
        assign(order, "부천 상동 $order")
        val card = started { !it.hasExtra("autoRequestId") }
        complete()
        await("trip saved") { LogiLifecycleRuntime.get(app).saveStatus.value == "운행 저장 완료" }
        card.withIntent(generateSequence { shadowOf(app).nextStartedService }.last { it.hasExtra("completionReviewKey") }).startCommand(0, 2)
        val service = card.get()
        await("review shown") { service.reviewKey != null }
        fun find(view: View): RatingBar? = view as? RatingBar ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val stars = find(service.card!!)!!
        // Android draws numStars only at wrap-content width.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, stars.layoutParams.width)
        stars.rating = 5f
        service.button("평가 저장").performClick()
        shell.until { tabSelected(MainTab.PLAZA) }
        shell.tab(MainTab.SIGNAL)
        service.button("가계부").performClick()
        shell.until { tabSelected(MainTab.LEDGER) }
    }

    /** J32: 밑줄 chosen on the SIGNAL screen frames a graded CALLMANER list row read from a window; 팝업 removes the frame. */
    @Test fun underlineModeFramesGradedListRow() {
        val automation = SignalAutomation.get(app)
        shell.tab(MainTab.SIGNAL)
        shell.click(CallDisplayMode.UNDERLINE.title)
        shell.until { automation.displayMode.value == CallDisplayMode.UNDERLINE }
        try {
            val pkg = "com.callmanerdriver2sharp1"
            fun text(t: String) = node(pkg, "android.widget.TextView", t)
            val list = node(pkg, "androidx.recyclerview.widget.RecyclerView", id = "rvCallList", kids = arrayOf(
                node(pkg, "android.widget.LinearLayout", kids = arrayOf(text("30,000원"), text("25분"), text("강남역"), text("판교역")))))
            val window = AccessibilityWindowInfo.obtain().apply {
                shadowOf(this).setRoot(list); shadowOf(this).setId(7); shadowOf(this).setDisplayId(0)
                shadowOf(this).setBoundsInScreen(Rect(0, 0, 1080, 2400))
            }
            shadowOf(reader).setWindows(listOf(window))
            fun read() = reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
            read()
            fun frames() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
                .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
            // Four edges of one frame, coloured by the row's grade: 30,000 won over 25 minutes is good.
            assertEquals(4, frames().size)
            assertEquals(SignalAppearance.color(SignalLevel.GOOD), (frames()[0].background as ColorDrawable).color)
            shell.click(CallDisplayMode.POPUP.title)
            shell.until { automation.displayMode.value == CallDisplayMode.POPUP }
            // The list read again draws no frame.
            read()
            assertEquals(0, frames().size)
        } finally {
            runBlocking { automation.setDisplayMode(CallDisplayMode.POPUP) }
        }
    }
}

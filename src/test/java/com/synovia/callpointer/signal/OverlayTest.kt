package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.graphics.Rect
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
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.remote.auth.dto.SignupRequestDto
import com.synovia.callpointer.testing.TestBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating call card, fed by the real accessibility service, route resolver and stand-in route engine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OverlayTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var reader: CallPointerAccessibilityService
    private val opened = mutableListOf<ServiceController<FloatingOverlayService>>()

    @Before fun setUp() {
        TestBackend.stub
        ShadowSettings.setCanDrawOverlays(true)
        CallDiagnostics.clear()
        runBlocking {
            val id = "ov" + System.nanoTime().toString().takeLast(10)
            TokenStorage(app).saveToken(RetrofitProvider.authApi.signup(SignupRequestDto(id, "password123", "password123")).token!!)
            val automation = SignalAutomation.get(app)
            automation.settings.first { it.loaded }
            automation.setAutoOverlay(true)
            automation.setSimpleEta(false)
        }
        reader = Robolectric.setupService(CallPointerAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(reader)
    }

    // A card left running would follow the next test's LOGI trip.
    @After fun tearDown() = opened.forEach { it.destroy() }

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

    /** The card the accessibility service started for the controller's automatic request. */
    private fun started(): ServiceController<FloatingOverlayService> {
        val intent = generateSequence { shadowOf(app).nextStartedService }.last { it.hasExtra("autoRequestId") }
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

    /** J35: a LOGI assignment, its 완료처리 click and the success alert, read by the service, save the trip into the ledger. */
    @Test fun logiAssignmentThenCompletionSavesTripToLedger() {
        val pkg = "com.logisoft.Logi4"
        val order = System.nanoTime().toString().takeLast(9)
        val departure = "부천 상동 $order"
        fun text(id: String, t: String) = node(pkg, "android.widget.TextView", t, id = id)
        show(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(
            text("txtTitle", "상세배차정보"), text("txtTNo", order), text("txtStart", departure), text("txtDest", "인천 부평"),
            text("txtCharge", "30,000원"), text("txtDepositAmount", "6,000원"), text("txtBranchName", "상동대리 $order"), text("btnOfficeCall", "032-555-0101"),
            node(pkg, "android.widget.Button", "완료처리", click = true, id = "btnComplete"), node(pkg, "android.widget.Button", "배차취소", click = true, id = "btnCancelAlloc"),
        )))
        assertEquals(TripOverlayMode.ASSIGNED, LogiLifecycleRuntime.get(app).state.value!!.mode)
        reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = pkg
            Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(node(pkg, "android.widget.Button", "완료처리", click = true, id = "btnComplete"))
        })
        show(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(node(pkg, "android.widget.TextView", "오더가 완료 되었습니다.", id = "android:id/message"))))
        assertEquals(TripOverlayMode.COMPLETED, LogiLifecycleRuntime.get(app).state.value!!.mode)
        val ledger = LedgerRepositoryImpl(RetrofitProvider.ledgerApi, TokenStorage(app))
        await("trip saved") { LogiLifecycleRuntime.get(app).saveStatus.value == "운행 저장 완료" }
        val entry = runBlocking { ledger.day(LedgerBusinessDay.today()) }.entries.single { it.departureSummary == departure }
        assertEquals(24_000L, entry.netAmount)
    }

    /** UNDERLINE mode: a graded CALLMANER list row read from a window gets a coloured frame over it. */
    @Test fun underlineModeFramesGradedListRow() {
        val automation = SignalAutomation.get(app)
        runBlocking { automation.setDisplayMode(CallDisplayMode.UNDERLINE) }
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
            reader.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
            val frames = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
            // Four edges of one frame, coloured by the row's grade: 30,000 won over 25 minutes is good.
            assertEquals(4, frames.size)
            assertEquals(SignalAppearance.color(SignalLevel.GOOD), (frames[0].background as ColorDrawable).color)
        } finally {
            runBlocking { automation.setDisplayMode(CallDisplayMode.POPUP) }
        }
    }
}

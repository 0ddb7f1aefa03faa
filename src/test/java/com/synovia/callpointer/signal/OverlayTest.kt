package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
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

/** The floating call card, fed by the real accessibility service, route resolver and stand-in route engine. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OverlayTest {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var reader: CallPointerAccessibilityService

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

    private fun await(what: String, seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1_000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    private fun node(pkg: String, cls: String, text: String = "", click: Boolean = false, vararg kids: AccessibilityNodeInfo) =
        AccessibilityNodeInfo.obtain().apply {
            packageName = pkg; className = cls; this.text = text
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

    private fun open(evaluation: CallSignalEvaluation): ServiceController<FloatingOverlayService> =
        Robolectric.buildService(FloatingOverlayService::class.java, FloatingOverlayService.createIntent(app, evaluation.toOverlayPayload()))
            .create().startCommand(0, 1)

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
        val service = open(evaluation).get()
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
        val service = open(clickLogiRow("한림읍", "애월읍")).get()
        await("route failure") { service.timeLine == "주소 확인 필요" || service.timeLine == "시간 확인 불가" }
        assertEquals("UNKNOWN", service.displayedLevel)
    }
}

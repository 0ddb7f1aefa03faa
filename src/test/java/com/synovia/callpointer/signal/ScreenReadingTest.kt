package com.synovia.callpointer.signal

import android.accessibilityservice.AccessibilityService
import android.graphics.Rect
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.os.Looper
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.RoomCandidateStorage
import com.synovia.callpointer.domain.ledger.CandidatePayment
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
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityRecord

/** Node trees shaped as each driver app shows them, read by the real accessibility service. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScreenReadingTest {
    private lateinit var service: CallPointerAccessibilityService

    @Before fun connect() {
        CallDiagnostics.clear()
        service = Robolectric.setupService(CallPointerAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        // Reading follows the stored auto-read switch, which other tests of the run may have turned off.
        runBlocking { SignalAutomation.get(service).settings.first { it.loaded }; SignalAutomation.get(service).setAutoRead(true) }
    }

    private fun node(pkg: String, cls: String, text: String = "", desc: String = "", id: String = "", click: Boolean = false, vararg kids: AccessibilityNodeInfo) =
        AccessibilityNodeInfo.obtain().apply {
            packageName = pkg; className = cls; this.text = text; contentDescription = desc
            if (id.isNotEmpty()) viewIdResourceName = "$pkg:id/$id"
            isClickable = click; isEnabled = true; isVisibleToUser = true
            setBoundsInScreen(Rect(0, 100, 1080, 300))
            kids.forEach { shadowOf(this).addChild(it) }
        }

    private fun text(pkg: String, t: String, id: String = "", click: Boolean = false) = node(pkg, "android.widget.TextView", t, id = id, click = click)

    private fun show(pkg: String, root: AccessibilityNodeInfo) {
        shadowOf(service).setRootInActiveWindow(root)
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })
    }

    private fun read(pkg: String, root: AccessibilityNodeInfo): CallSignalEvaluation {
        show(pkg, root)
        val candidate = CallDiagnostics.candidates.state.value.candidates.single()
        return SignalAutomation.get(service).controller.state.value.recent.first { it.candidate == candidate || it.candidate.copy(detectedAt = 0) == candidate.copy(detectedAt = 0) }
    }

    @Test fun logiClickedRowBecomesCandidateWithoutUnverifiedMinutes() {
        val pkg = "com.logisoft.Logi5"
        val row = node(pkg, "android.widget.RelativeLayout", click = true, kids = arrayOf(text(pkg, "3.5km"), text(pkg, "25,000원 강남역"), text(pkg, "수원시 영통구")))
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED).apply {
            packageName = pkg
            Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(row)
        })
        val c = CallDiagnostics.candidates.state.value.candidates.single()
        assertEquals(CandidateSource.CLICKED_ROW, c.sourceType)
        assertEquals(25_000, c.priceWon)
        assertEquals("강남역", c.departure)
        assertEquals(LogiVariant.D2, c.logiVariant)
        // LOGI minutes come only from a verified route, so the grade waits.
        val e = SignalAutomation.get(service).controller.state.value.latest!!
        assertEquals(SignalLevel.UNKNOWN, e.signalLevel)
        assertEquals(SignalReason.MISSING_ESTIMATED_MINUTES, e.reasonCodes.first())
    }

    @Test fun callmanerPopupIsGradedAfterAssumedFee() {
        val pkg = "com.callmanerdriver2sharp2"
        fun pair(label: String, value: String) = arrayOf(text(pkg, label, "title"), text(pkg, value, "titleval"))
        val popup = node(pkg, "android.widget.FrameLayout", kids = arrayOf(
            *pair("출발지", "강남구 역삼동"), *pair("도착지", "성남시 분당구"), *pair("요금", "30,000"), *pair("예상시간", "25분"),
            node(pkg, "android.widget.Button", "수락", click = true),
        ))
        val e = read(pkg, popup)
        assertEquals(CandidateSource.POPUP, e.candidate.sourceType)
        assertEquals(CallmanerVariant.SHARP2, e.candidate.callmanerVariant)
        assertEquals(30_000, e.candidate.priceWon)
        assertEquals(25, e.candidate.estimatedMinutes)
        // 30,000 less the assumed 20% over 25 minutes is 960 won a minute.
        assertEquals(960.0, e.metrics.wonPerMinute!!, 0.01)
        assertEquals(SignalLevel.GOOD, e.signalLevel)
    }

    @Test fun iconDetailTakesPickupDistanceFromChosenRow() {
        val pkg = "com.idriverB"
        fun v(desc: String = "", click: Boolean = false, vararg kids: AccessibilityNodeInfo) = node(pkg, "android.view.View", desc = desc, click = click, kids = kids)
        val list = v(kids = arrayOf(v(kids = arrayOf(v("거리"), v("출발지"), v("도착지"), v("요금"),
            v(kids = arrayOf(v(kids = arrayOf(v("1.2\n분당구 정자동\n35", click = true, kids = arrayOf(v("강남구 역삼동", click = true)))))))))))
        show(pkg, list)
        assertEquals(1.2, CallDiagnostics.candidates.state.value.candidates.single().distanceKm!!, 0.0)
        val detail = node(pkg, "android.widget.FrameLayout", desc = "배차 하시겠습니까? 탁송", kids = arrayOf(
            text(pkg, "오더정보"), text(pkg, "출발지"), text(pkg, "강남구 역삼동"), text(pkg, "도착지"), text(pkg, "분당구 정자동"),
            text(pkg, "요금"), text(pkg, "35,000원"), text(pkg, "요금구분"), text(pkg, "현금"),
        ))
        val e = read(pkg, detail)
        assertEquals(CandidateSource.ICON_DETAIL, e.candidate.sourceType)
        assertEquals(35_000, e.candidate.priceWon)
        assertEquals(1.2, e.candidate.distanceKm!!, 0.0)
        assertEquals(DistanceType.PICKUP_DISTANCE, e.candidate.distanceType)
        assertEquals("탁송", e.candidate.callType)
        // ICON shows no drive time: a partial grade.
        assertEquals(SignalLevel.UNKNOWN, e.signalLevel)
    }

    @Test fun tmapPreAcceptTicketIsGradedFromAppMinutes() {
        val pkg = "com.tmapmobility.drive.driver"
        val scroll = node(pkg, "android.widget.ScrollView", kids = arrayOf(
            text(pkg, "이동"), text(pkg, "약 2.1km"), text(pkg, "출발"), text(pkg, "강남역 2번출구"), text(pkg, "도착"), text(pkg, "판교역"),
            text(pkg, "실수익"), text(pkg, "23,000"), text(pkg, "약 25분 운행"), text(pkg, "카드"), node(pkg, "android.view.View", desc = "point"),
        ))
        val compose = node(pkg, "androidx.compose.ui.platform.ComposeView", id = "compose_view", kids = arrayOf(
            scroll, node(pkg, "android.widget.Button", "닫기", click = true), node(pkg, "android.widget.Button", "콜 수락하기", click = true),
        ))
        val e = read(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(node(pkg, "android.view.ViewGroup", id = "call_ticket_view", kids = arrayOf(compose)))))
        assertEquals(CandidateSource.TMAP_PRE_ACCEPT, e.candidate.sourceType)
        assertEquals(23_000, e.candidate.priceWon)
        assertEquals(25, e.candidate.estimatedMinutes)
        assertEquals(SignalAmountBasis.AFTER_FEE, e.candidate.amountBasis)
        assertEquals(SignalLevel.GOOD, e.signalLevel)
    }

    @Test fun kakaoPreAcceptIsGradedAndOtherAppsAreIgnored() {
        val pkg = "com.kakao.wheel.driver"
        val e = read(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(
            text(pkg, "출발"), text(pkg, "강남역"), text(pkg, "도착"), text(pkg, "판교역"), text(pkg, "실수익"), text(pkg, "6,000원"),
            text(pkg, "약 20분"), node(pkg, "android.widget.Button", "콜 수락하기", click = true),
        )))
        assertEquals(CandidateSource.KAKAO_PRE_ACCEPT, e.candidate.sourceType)
        assertEquals(6_000, e.candidate.priceWon)
        assertEquals(20, e.candidate.estimatedMinutes)
        // 300 won a minute is below the normal line.
        assertEquals(SignalLevel.BAD, e.signalLevel)

        CallDiagnostics.clear()
        val other = "com.example.taxi"
        show(other, node(other, "android.widget.FrameLayout", kids = arrayOf(text(other, "출발"), text(other, "강남역"), text(other, "실수익"), text(other, "9,000원"))))
        assertTrue(CallDiagnostics.candidates.state.value.candidates.isEmpty())
        assertTrue(CallDiagnostics.buffer.logs.value.isEmpty())
        assertNull(CallDiagnostics.snapshots.snapshots.value.firstOrNull())
    }

    @Test fun assignmentDetailBecomesStoredCandidateTheLedgerLists() {
        val token = "signal-read-assignment-token"
        val runtime = AssignmentCandidateRuntime.get(service)
        runBlocking { TokenStorage(service).saveToken(token); runtime.setEnabled(true) }
        val pkg = "com.callmanerdriver2sharp1"
        fun pair(label: String, value: String) = arrayOf(text(pkg, label, "title"), text(pkg, value, "titleval"))
        show(pkg, node(pkg, "android.widget.FrameLayout", kids = arrayOf(
            *pair("출발지", "서울 강남구 역삼동 123-4"), *pair("도착지", "경기 성남시 분당구 정자동 55"), *pair("요금", "30,000"),
            *pair("요금구분", "현금결제"), *pair("오더번호", "778812"),
        )))
        // The ledger builds its repository the same way, owned by the hash of the signed-in token.
        val ledger = AssignmentCandidateRepository(RoomCandidateStorage(CallPointerDatabase.getInstance(service).assignmentCandidateDao())) { AssignmentCandidateParser.hash(token) }
        var listed = emptyList<com.synovia.callpointer.domain.ledger.AssignmentCandidate>()
        repeat(50) { if (listed.isEmpty()) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100); listed = runBlocking { ledger.list() } } }
        val c = listed.single()
        assertEquals("서울 강남구 역삼동", c.departure)
        assertEquals("경기 성남시 분당구 정자동", c.destination)
        assertEquals(30_000L, c.amount)
        assertEquals(CandidatePayment.CASH, c.payment)
        assertEquals("APK_ORDER_HASH", c.identityStrength)
    }
}

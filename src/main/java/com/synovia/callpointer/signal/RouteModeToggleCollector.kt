/*
 * Tracks the route time-mode flag in a shared Ref. On a real change it cancels the pending route
 * job and bumps the route generation. If an ETA candidate is showing with no review or lifecycle
 * display, it also marks the card as undecided and notes that the change takes effect on the next
 * call.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class RouteModeToggleCollector(
    private val mode: Ref.BooleanRef,
    private val service: FloatingOverlayService,
) : FlowCollector<Boolean> {
    override suspend fun emit(
        value: Boolean,
    ) {
        // Emissions equal to the current value are ignored, so only real toggles cancel work.
        if (value != mode.element) {
                        mode.element = value
                        service.routeJob?.cancel()
                        service.routeGeneration = service.routeGeneration + 1L
                        if (service.etaCandidate != null && service.reviewKey == null && service.displayedLifecycleKey == null) {
                            service.displayedLevel = "UNKNOWN"
                            service.expandedTitle = "판단 보류 · 시간 방식 변경"
                            service.miniTitle = service.expandedTitle
                            service.headerView?.setTextColor(SignalAppearance.color(SignalLevel.UNKNOWN))
                            // getOrNull skips this update if fewer than three compact lines exist.
                            service.compactLines.getOrNull(2)?.text =
                                "시간 방식 변경 · 다음 콜 선택 시 적용"
                            service.applyPresentation()
                        }
        }
    }
}

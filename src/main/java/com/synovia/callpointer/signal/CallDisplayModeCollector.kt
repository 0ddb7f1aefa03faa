package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.FlowCollector

/**
 * Closes the card when popup display is turned off, unless a review or a lifecycle
 * display is currently shown.
 */
class CallDisplayModeCollector(
    private val service: FloatingOverlayService,
) : FlowCollector<CallDisplayMode> {
    override suspend fun emit(mode: CallDisplayMode) {
        // The card closes only when no review or lifecycle display is shown. Either one keeps it
        // open even with popup off.
        if (!mode.popup && service.card != null && service.reviewKey == null && service.displayedLifecycleKey == null) {
                    service.removeCard()
                    service.automation.controller.cancelPending()
                    service.stopSelf()
        }
    }
}

/*
 * Passes the review panel's rating and comment to the runtime when the layout's first child is
 * that panel, then closes the lifecycle UI, removes the card and stops the service.
 */
package com.synovia.callpointer.signal

import android.widget.LinearLayout

class ReviewPanelSubmitAction(
    private val panelLayout: LinearLayout,
    private val service: FloatingOverlayService,
    private val runtime: CompletionReviewRuntime,
    private val key: String,
) {
    suspend fun run() {
            ((panelLayout.getChildAt(0) as? CompletionReviewPanel)?.let { panel ->
                runCatching {
                    // The float rating is truncated, so 3.5 becomes 3, and anything outside 1..5,
                    // such as 0, becomes null.
                    val rating = panel.stars.rating.toInt()
                        .takeIf { it in 1..5 }
                    runtime.input(
                        key,
                        rating,
                        panel.comment.text.toString(),
                    )
                }
                })
            // Runs even when the panel is missing or input threw, so the UI still closes.
            service.logiLifecycle.closeUi(
                service.displayedLifecycleKey,
                service.displayedCloseMode,
                service.overlayTraceRef,
            )
                            service.removeCard()
                            service.stopSelf()
    }
}

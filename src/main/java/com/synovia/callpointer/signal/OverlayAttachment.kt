/*
 * Keeps process-wide overlay state in one mutable object. clear() resets the key, mode, attached
 * flag, visibility and review flag, but leaves the hide callback and bounds provider set.
 */
package com.synovia.callpointer.signal

object OverlayAttachment {
    var lifecycleKey: String? = null
    var mode: String? = null
    var attached = false

    // Lifecycle callbacks and bounds provider are intentionally kept across clear()
    fun clear() {
        lifecycleKey = null
        mode = null
        attached = false
        visibilityObservation = "UNKNOWN"
        manualReview = false
    }

    var hideLifecycle: ((String) -> Unit)? = null
    var visibilityObservation: String = "UNKNOWN"
    var manualReview: Boolean = false
    var decisionBounds: (() -> NodeBounds?)? = null
}

/*
 * Accepts a candidate only when attached and enabled, its overlay fingerprint equals shown, it is
 * not stale, and its window is visible.
 */
package com.synovia.callpointer.signal

object RouteTimeDelivery {
    fun accepts(c: CallCandidate, shown: String?, attached: Boolean, wallNow: Long, visible: Set<CallWindowKey>, enabled: Boolean) =
        attached && enabled && shown == overlayFingerprint(c) && !isStale(c, wallNow) && visible.contains(c.windowKey)
}

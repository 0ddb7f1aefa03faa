/*
 * Bundles setup flags and derives two readiness checks, recomputed on each read.
 */
package com.synovia.callpointer.ui.setup

data class WorkReadiness(
    val accessible: Boolean,
    val connected: Boolean,
    val read: Boolean,
    val master: Boolean,
    val selectedApps: Int,
    val overlayAllowed: Boolean,
    val autoOverlay: Boolean,
    val isolated: Boolean,
    val ownerLoaded: Boolean,
) {
    /**
     * Needs selectedApps above zero, so an empty selection fails even with every flag set.
     */
    val candidateReady: Boolean
        get() = accessible && connected && read && master && selectedApps > 0 && !isolated && ownerLoaded

    /**
     * Skips master, selectedApps and ownerLoaded but needs both overlay flags.
     */
    val cardReady: Boolean
        get() = accessible && connected && read && overlayAllowed && autoOverlay && !isolated
}

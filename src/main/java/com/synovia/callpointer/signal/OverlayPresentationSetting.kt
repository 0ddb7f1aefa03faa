/*
 * Pairs the overlay mode, EXPANDED by default, with whether storage was read.
 */
package com.synovia.callpointer.signal

data class OverlayPresentationSetting(
    val mode: OverlayPresentationMode = OverlayPresentationMode.EXPANDED,
    val loaded: Boolean = false,
)

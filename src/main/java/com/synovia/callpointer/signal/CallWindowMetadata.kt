/*
 * Describes a window's bounds, active and focus states, layer and display.
 */
package com.synovia.callpointer.signal

data class CallWindowMetadata(
    val bounds: NodeBounds,
    val active: Boolean,
    val focused: Boolean,
    val accessibilityFocused: Boolean,
    val layer: Int,
    val displayId: Int = 0,
)

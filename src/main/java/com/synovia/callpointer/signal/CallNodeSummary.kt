package com.synovia.callpointer.signal

/**
 * Fields after visible default to zero, false or null, so callers may omit them.
 */
data class CallNodeSummary(
    val depth: Int,
    val className: String,
    val text: String,
    val description: String,
    val viewId: String,
    val clickable: Boolean,
    val enabled: Boolean,
    val visible: Boolean,
    val childCount: Int = 0,
    val bounds: NodeBounds? = null,
    val focusable: Boolean = false,
    val focused: Boolean = false,
    val accessibilityFocused: Boolean = false,
    val selected: Boolean = false,
    val drawingOrder: Int = 0,
)

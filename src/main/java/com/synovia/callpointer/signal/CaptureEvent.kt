package com.synovia.callpointer.signal

import android.view.accessibility.AccessibilityEvent

/** What made the accessibility service read a screen. */
enum class CaptureEvent {
    WINDOW_STATE_CHANGED,
    WINDOW_CONTENT_CHANGED,
    WINDOWS_CHANGED,
    VIEW_CLICKED,
    REFRESH;

    companion object {
        fun from(eventType: Int): CaptureEvent = when (eventType) {
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> WINDOW_STATE_CHANGED
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> WINDOW_CONTENT_CHANGED
            AccessibilityEvent.TYPE_WINDOWS_CHANGED -> WINDOWS_CHANGED
            AccessibilityEvent.TYPE_VIEW_CLICKED -> VIEW_CLICKED
            else -> REFRESH
        }
    }
}

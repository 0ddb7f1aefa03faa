package com.synovia.callpointer.signal

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager

/** Window parameters of one frame edge: an untouchable overlay at the edge's screen position. */
internal object RowHighlightWindow {
    fun params(b: NodeBounds): WindowManager.LayoutParams = WindowManager.LayoutParams(
        b.right - b.left, b.bottom - b.top,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        x = b.left
        y = b.top
    }
}

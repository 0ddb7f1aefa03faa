/*
 * Converts touch movement into integer deltas for move, keeping the last raw screen position
 * between events and a flag for whether the finger moved since ACTION_DOWN, so onDragEnd fires on
 * release only after a real drag.
 */
package com.synovia.callpointer.signal

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.widget.TextView

/**
 * 드래그 핸들. 손가락 이동량을 move로 전달하고,
 * 실제로 움직였으면 손을 뗄 때 onDragEnd를 호출한다.
 */
internal class DragHandle(
    context: Context,
    val onDragEnd: () -> Unit,
    val move: (dx: Int, dy: Int) -> Unit
) : TextView(context) {
    private var lastX = 0f
    private var lastY = 0f
    private var moved = false

    /**
     * Builds the view from a Context alone, with callbacks that do nothing.
     */
    constructor(context: Context) : this(context, {}, { _, _ -> })

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Each delta is measured from the previous event, not from the down point; toInt
                // truncates, so a 0.6 px step gives 0 yet still sets moved.
                val dx = (event.rawX - lastX).toInt()
                val dy = (event.rawY - lastY).toInt()
                if (event.rawX != lastX || event.rawY != lastY) moved = true
                move(dx, dy)
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                if (moved) onDragEnd()
                // Reports a click on every release, whether or not the finger moved.
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> { /* no-op */ }
            else -> return super.onTouchEvent(event)
        }
        return true
    }
}

/*
 * Holds one shared lifecycle manager whose stage and end callbacks forward to the current field
 * capture log, doing nothing while none is set.
 */
package com.synovia.callpointer.signal

object PassiveLifecycleCapture {
    val manager = LifecycleCaptureManager().also { lifecycle ->
        lifecycle.onStage = { session, stage, frame -> FieldCaptureLog.current?.stage(session, stage, frame) }
        lifecycle.onEnd = { session, reason, endValue -> FieldCaptureLog.current?.end(session, reason, endValue) }
    }
}

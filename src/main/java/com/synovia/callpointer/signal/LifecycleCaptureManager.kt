package com.synovia.callpointer.signal

/**
 * Holds the passive capture sessions of assignment-to-completion flows and reports their stages
 * and ends through the callbacks its owner sets.
 */
class LifecycleCaptureManager {
    var onStage: (CaptureSession, CaptureStage, CaptureFrame) -> Unit = { _, _, _ -> }
    var onEnd: (CaptureSession, CaptureEnd, CaptureSummary) -> Unit = { _, _, _ -> }
    private val sessions = linkedMapOf<String, CaptureSession>()

    fun clear() = synchronized(this) { sessions.clear() }
}

/*
 * Groups a capture's app, identity, start and last-seen times and evidence with at most one frame
 * per stage.
 */
package com.synovia.callpointer.signal

data class CaptureSession(
    val app: SupportedCallApp,
    val identity: CaptureIdentity,
    val started: Long,
    val lastSeen: Long,
    val evidence: String,
    val frames: Map<CaptureStage, CaptureFrame>,
)

/*
 * Process-wide singleton holding shared capture state: event and snapshot buffers, candidate
 * stores and observable flags. clear empties every buffer and store plus the lifecycle manager but
 * leaves the flags alone; stopCollection also turns collecting off and resets currentApp.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.signal.parsing.CallCandidateStore
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object CallDiagnostics {
    val windowCandidates = WindowCandidateRouter()
    val candidates = CallCandidateStore()
    val buffer = CallEventBuffer()
    val currentApp = MutableStateFlow(SupportedCallApp.UNKNOWN)
    val connected = MutableStateFlow(false)
    val collecting = MutableStateFlow(false)
    val overlayError = MutableStateFlow<String?>(null)
    val snapshots = ScreenSnapshotBuffer()
    val clickedRow = MutableStateFlow<CallScreenSnapshot?>(null)
    /**
     * A buffer of one lets a refresh request be emitted without suspending while a collector is
     * busy.
     */
    val refreshRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val snapshotStatus = MutableStateFlow("아직 화면 Snapshot이 없습니다.")

    fun clear() {
        buffer.clear()
        snapshots.clear()
        clickedRow.value = null
        candidates.clear()
        windowCandidates.clear()
        PassiveLifecycleCapture.manager.clear()
        snapshotStatus.value = "Snapshot을 지웠습니다."
    }

    fun stopCollection() {
        collecting.value = false
        currentApp.value = SupportedCallApp.UNKNOWN
        clear()
    }
}

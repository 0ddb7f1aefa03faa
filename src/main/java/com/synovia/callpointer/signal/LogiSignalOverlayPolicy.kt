/*
 * Decides whether a presented candidate is blocked, from the overlay mode, the closed flag and
 * where the candidate came from. blocksForPackage first adds a package and variant gate.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.trip.TripOverlayMode

internal object LogiSignalOverlayPolicy {
    fun blocksForPackage(
        pkg: String?,
        mode: TripOverlayMode?,
        closed: Boolean,
        source: CandidateSource,
        variant: String = LogiVariant.D1.name,
        presenting: Boolean = true
    ): Boolean {
        // Non-Logi packages fail here, and the package's variant must equal the given variant
        // name.
        return pkg in SupportedCallApp.LOGI.packageNames && LogiVariant.fromPackage(pkg).name == variant &&
            blocks(mode, closed, source, presenting)
    }

    fun blocks(
        mode: TripOverlayMode?,
        closed: Boolean,
        source: CandidateSource,
        presenting: Boolean = true
    ): Boolean {
        if (!presenting) return false
        if (mode == TripOverlayMode.COMPLETION_PENDING) return true
        // 닫힌 상태에서 목록 row 클릭으로 들어온 후보는 차단하지 않는다.
        if (closed && source == CandidateSource.CLICKED_ROW) return false
        // DISCOVERY blocks only when closed. A null mode or any other mode is not blocked.
        return mode == TripOverlayMode.ASSIGNED || (mode == TripOverlayMode.DISCOVERY && closed)
    }
}

package com.synovia.callpointer.domain.trip

/**
 * 운행 오버레이의 상태 전이.
 * 모든 전이는 같은 세션 키일 때만 진행되며, 배정과 저장 완료는 명시적 사용자 확인이 필요하다.
 * 저장 성공은 서버의 양의 tripId를 돌려준 경우에만 COMPLETED가 된다.
 */
data class TripLifecycle(
    val sessionKey: String,
    val mode: TripOverlayMode = TripOverlayMode.DISCOVERY,
    val savedTripId: Long? = null,
) {
    /**
     * A mismatched key, missing confirmation or any mode but DISCOVERY returns this unchanged.
     */
    fun confirmAssignment(key: String, userConfirmed: Boolean): TripLifecycle =
        if (key == sessionKey && userConfirmed && mode == TripOverlayMode.DISCOVERY) copy(mode = TripOverlayMode.ASSIGNED) else this

    /**
     * Needs no user confirmation. Only ASSIGNED advances.
     */
    fun proposeCompletion(key: String): TripLifecycle =
        if (key == sessionKey && mode == TripOverlayMode.ASSIGNED) {
            copy(mode = TripOverlayMode.COMPLETION_PENDING)
        } else {
            this
        }

    /**
     * A zero or negative id changes nothing, so COMPLETED always holds a positive savedTripId.
     */
    fun confirmedSaved(key: String, serverTripId: Long, userConfirmed: Boolean): TripLifecycle =
        if (key == sessionKey && serverTripId > 0L && userConfirmed && mode == TripOverlayMode.COMPLETION_PENDING) {
            copy(mode = TripOverlayMode.COMPLETED, savedTripId = serverTripId)
        } else {
            this
        }
}

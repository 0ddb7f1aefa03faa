package com.synovia.callpointer.ui.home

/** 마커 노출 정책이 구분하는 줌 구간. 넓은 권역(WIDE)에서 상세(DETAIL) 순. */
internal enum class MarkerZoomMode {
    /**
     * Each constant owns one zoom range in MarkerVisibilityPolicy.modeFor, and adding one needs
     * branches there.
     */
    WIDE,
    CITY,
    NEIGHBORHOOD,
    DETAIL,
}

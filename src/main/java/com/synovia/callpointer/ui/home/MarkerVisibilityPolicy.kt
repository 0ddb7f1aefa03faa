/*
 * Sorts a zoom level into one of four MarkerZoomMode bands, then uses that band to decide whether
 * a Place's pin is shown and which label it gets. isVisible and labelFor both go through modeFor,
 * so changing the three thresholds shifts visibility and labels together.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.model.markerLabel

/**
 * 카카오맵 지도 줌 레벨별 마커 노출 정책.
 *
 * Kakao Maps Vector zoom이 작아질수록 넓은 도시/권역 단위이고, 커질수록 동네·건물 단위다.
 * 줌 구간별로 어떤 핀을 보여줄지와 핀에 붙일 라벨을 결정한다.
 */
internal object MarkerVisibilityPolicy {
    const val WIDE_MAX_ZOOM = 10
    const val CITY_MAX_ZOOM = 13
    const val NEIGHBORHOOD_MAX_ZOOM = 15

    /**
     * Bounds are inclusive: zoom 10 is WIDE, 11 to 13 is CITY, 14 and 15 are NEIGHBORHOOD, and 16
     * and up is DETAIL.
     */
    fun modeFor(zoomLevel: Int): MarkerZoomMode =
        when {
            zoomLevel <= WIDE_MAX_ZOOM -> MarkerZoomMode.WIDE
            zoomLevel <= CITY_MAX_ZOOM -> MarkerZoomMode.CITY
            zoomLevel <= NEIGHBORHOOD_MAX_ZOOM -> MarkerZoomMode.NEIGHBORHOOD
            else -> MarkerZoomMode.DETAIL
        }

    fun isVisible(
        place: Place,
        enabledTypes: Set<PlaceType>,
        zoomLevel: Int,
    ): Boolean {
        // Inactive places and disabled types stay hidden at every zoom.
        if (!place.isActive || place.type !in enabledTypes) return false

        return when (modeFor(zoomLevel)) {
            MarkerZoomMode.WIDE -> place.type == PlaceType.CALL_ZONE && place.isPopular
            MarkerZoomMode.CITY -> place.type == PlaceType.CALL_ZONE || place.type == PlaceType.DELIVERY
            MarkerZoomMode.NEIGHBORHOOD, MarkerZoomMode.DETAIL -> true
        }
    }

    fun labelFor(
        place: Place,
        zoomLevel: Int,
    ): String =
        when (modeFor(zoomLevel)) {
            // Only popular call zones pass isVisible at WIDE, so one star label serves all of
            // them.
            MarkerZoomMode.WIDE -> "★"
            MarkerZoomMode.CITY -> when (place.type) {
                PlaceType.CALL_ZONE -> if (place.isPopular) "★" else "대"
                PlaceType.DELIVERY -> "택"
                PlaceType.RESTROOM -> "화"
                PlaceType.CUSTOM -> "기타"
            }
            MarkerZoomMode.NEIGHBORHOOD -> when (place.type) {
                // A custom label loses a trailing ellipsis and keeps two characters, so "ABC…"
                // shows as "AB".
                PlaceType.CUSTOM -> place.markerLabel.removeSuffix("…").take(2)
                else -> place.markerLabel
            }
            MarkerZoomMode.DETAIL -> place.markerLabel
        }
}

/*
 * Builds a string key for a return-route request from its rounded coordinates, home name and
 * nearby place counts.
 */
package com.synovia.callpointer.ui.home

import java.util.Locale

private const val PLACES_LOG_TAG = "CallPointerPlaces"

private const val SEARCH_LOG_TAG = "CallPointerSearch"

/**
 * 좌표(소수점 4자리)와 주변 장소 개수를 "|"로 이어 요청 식별 키를 만든다
 */
internal fun returnRequestFingerprint(
    request: ReturnRouteRequest,
    summary: ReturnNearbySummary,
): String {
    // Locale.US keeps "." as the decimal separator. For example, 37.56651 becomes "37.5665", so
    // positions within the rounding give equal keys.
    return listOf(
        "%.4f".format(Locale.US, request.currentLatitude),
        "%.4f".format(Locale.US, request.currentLongitude),
        "%.4f".format(Locale.US, request.homeDestination.latitude),
        "%.4f".format(Locale.US, request.homeDestination.longitude),
        request.homeDestination.name,
        summary.callZoneCount,
        summary.deliveryCount,
        summary.restroomCount,
        summary.customCount,
        summary.popularCallZoneCount,
    ).joinToString("|")
}

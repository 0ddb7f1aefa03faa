/*
 * Turns a RouteTimeResult into one short display label, choosing among fixed texts by coverage,
 * verification and failure reason.
 */
package com.synovia.callpointer.signal

object LogiEtaText {
    /**
     * Unresolved waypoint coverage is checked first, so it overrides even a verified result.
     */
    fun result(r: RouteTimeResult): String = if (r.routeCoverage == "WAYPOINTS_UNRESOLVED") "경유 반영 확인 필요" else when {
        // An approximate location takes precedence over the drive-time source; the waypoint count
        // is appended only when it is above zero.
        r.verified() -> "예상 운행 약 ${r.estimatedDriveMinutes}분${
            if (r.locationApproximate) " · 주변 근사위치"
            else if (r.driveTimeSource == DriveTimeSource.KAKAO_ROUTE_DONG_APPROX) " · 지역예상"
            else " · 경로예상"
        }${
            if (r.waypointsApplied > 0) " · 경유 ${r.waypointsApplied}곳 포함(정차 제외)" else ""
        }"
        // These address and coordinate failure reasons share one label; every other unverified
        // result gets the generic fallback label.
        r.routeFailureReason in setOf(
            "RAW_LOCATION_INVALID",
            "DONG_PARSE_FAILED",
            "AMBIGUOUS_ADDRESS",
            "NO_ORIGIN_COORDINATE",
            "NO_DESTINATION_COORDINATE",
            "GEOCODE_NO_RESULT",
        ) -> "주소 확인 필요"
        else -> "시간 확인 불가"
    }
}

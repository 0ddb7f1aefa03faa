/*
 * Checks a route result against its origin and destination text. The origin is split on arrow
 * separators, and each extra segment counts as one waypoint stop. Ambiguous text, or a mismatch
 * between stops and applied waypoints, returns a FAILED copy with the minutes cleared. Otherwise
 * the copy is only marked approximate when nearness words appear.
 */
package com.synovia.callpointer.signal

object LogiRouteCoverage {
    fun validate(
        origin: String,
        destination: String,
        r: RouteTimeResult,
    ): RouteTimeResult {
        // "A→B>>C" gives 3 parts, so 2 stops. "A→" gives a blank part, which fails below.
        val parts = origin.split(Regex("→|>>"))
        val stops = parts.size - 1
        if (stops > 0 && parts.any { it.isBlank() }) return r.copy(
            driveTimeSource = DriveTimeSource.UNKNOWN,
            routeCoverage = "FAILED",
            estimatedDriveMinutes = null,
            routeFailureReason = "AMBIGUOUS_ADDRESS",
            routeCoordinatePrecision = null,
            waypointFailureReason = "WAYPOINTS_UNRESOLVED",
        )
        // && binds tighter than ||, so "경유" in the origin counts only when the origin has no
        // separators.
        val unsoundSeparator = origin.contains("경유") && stops == 0 ||
            destination.contains("경유") || destination.contains(Regex("→|>>")) ||
            stops > 5
        // With stops, the route must report exactly that many applied waypoints and
        // WAYPOINTS_INCLUDED.
        if (unsoundSeparator || stops > 0 && (
                r.waypointsApplied != stops ||
                    r.routeCoverage != "WAYPOINTS_INCLUDED")
        ) {
            return r.copy(
                driveTimeSource = DriveTimeSource.UNKNOWN,
                routeCoverage = "FAILED",
                estimatedDriveMinutes = null,
                routeFailureReason = "AMBIGUOUS_ADDRESS",
                routeCoordinatePrecision = null,
                waypointFailureReason = "WAYPOINTS_UNRESOLVED",
            )
        }
        return r.copy(
            locationApproximate = r.locationApproximate ||
                Regex("근처|인근|부근").containsMatchIn("$origin $destination"),
        )
    }
}

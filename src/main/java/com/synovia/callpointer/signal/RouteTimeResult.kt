package com.synovia.callpointer.signal

/**
 * Answer of the route-time endpoints. Every field has a default, so an empty instance is an
 * unresolved route.
 */
data class RouteTimeResult(
    val routeResolveStatus: String = "FAILED",
    val estimatedDriveMinutes: Int? = null,
    val driveTimeSource: DriveTimeSource = DriveTimeSource.UNKNOWN,
    val locationApproximate: Boolean = false,
    val waypointsApplied: Int = 0,
    val routeCoverage: String = "NONE",
    val routeFailureReason: String? = null,
    val waypointFailureReason: String? = null,
    val routeCoordinatePrecision: String? = null,
    val originCoordinateSource: RouteCoordinateSource = RouteCoordinateSource.UNAVAILABLE,
    val destinationCoordinateSource: RouteCoordinateSource = RouteCoordinateSource.UNAVAILABLE,
    val elapsedMs: Long = 0L,
    val pipelineLatencyMs: Long = 0L,
    val addressResolver: LogiResolverTelemetry? = null,
    val routeTelemetry: Map<String, Any?>? = null,
    val cacheReceipt: String? = null,
    val locationParts: LogiLocationParts? = null,
) {
    /** A route counts only when it resolved to positive minutes from a known source. */
    fun verified(): Boolean = routeResolveStatus == "SUCCESS" && (estimatedDriveMinutes ?: 0) > 0 &&
        driveTimeSource != DriveTimeSource.UNKNOWN
}

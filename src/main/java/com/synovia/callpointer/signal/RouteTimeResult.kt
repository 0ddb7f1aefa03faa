package com.synovia.callpointer.signal

import com.google.gson.JsonObject

/** The route-time answer of the backend's route endpoints (Gson); every field has a default. */
data class RouteTimeResult(
    val routeResolveStatus: String? = null,
    val estimatedDriveMinutes: Int? = null,
    val driveTimeSource: DriveTimeSource = DriveTimeSource.UNKNOWN,
    val locationApproximate: Boolean = false,
    val waypointsApplied: Int = 0,
    val routeCoverage: String? = null,
    val routeFailureReason: String? = null,
    val waypointFailureReason: String? = null,
    val routeCoordinatePrecision: String? = null,
    val originCoordinateSource: RouteCoordinateSource? = null,
    val destinationCoordinateSource: RouteCoordinateSource? = null,
    val elapsedMs: Long? = null,
    val pipelineLatencyMs: Long? = null,
    val addressResolver: LogiResolverTelemetry? = null,
    val routeTelemetry: JsonObject? = null,
    val cacheReceipt: String? = null,
    val locationParts: LogiLocationParts? = null,
) {
    /** A successful route with positive minutes from a known source. */
    fun verified(): Boolean = routeResolveStatus == "SUCCESS" && (estimatedDriveMinutes ?: 0) > 0 &&
        driveTimeSource != DriveTimeSource.UNKNOWN && routeCoverage != "FAILED"
}

/*
 * Picks drive minutes and their source for each app. LOGI candidates use the route time only when
 * it is verified, and other apps use estimatedMinutes. The top-level functions give Java callers
 * static entry points.
 */
package com.synovia.callpointer.signal

fun CallCandidate.driveMinutes(): Int? = when (sourceApp) {
    // An unverified or missing route yields null, even if estimatedMinutes is set.
    SupportedCallApp.LOGI -> routeTime?.takeIf(RouteTimeResult::verified)
        ?.estimatedDriveMinutes
    else -> estimatedMinutes
}

fun CallCandidate.driveTimeSource(): DriveTimeSource = when (sourceApp) {
    SupportedCallApp.LOGI ->
        routeTime?.takeIf(RouteTimeResult::verified)?.driveTimeSource
            ?: DriveTimeSource.UNKNOWN
    // Other non-LOGI apps report UNKNOWN even though driveMinutes still returns their
    // estimatedMinutes.
    SupportedCallApp.CALLMANER, SupportedCallApp.TMAP, SupportedCallApp.KAKAO ->
        if (estimatedMinutes != null) DriveTimeSource.APP_PROVIDED else DriveTimeSource.UNKNOWN
    else -> DriveTimeSource.UNKNOWN
}

fun DriveTimeSource.timeLabel(minutes: Int?): String = when (this) {
    DriveTimeSource.KAKAO_ROUTE_EXACT -> "약 ${minutes}분(경로예상)"
    DriveTimeSource.KAKAO_ROUTE_DONG_APPROX -> "약 ${minutes}분(지역예상)"
    else -> "${minutes}분"
}

/**
 * The JvmName annotations keep these names distinct from the extension functions in JVM bytecode.
 */
@JvmName("driveMinutesOf") fun driveMinutes(candidate: CallCandidate): Int? = candidate.driveMinutes()

@JvmName("driveTimeSourceOf") fun driveTimeSource(candidate: CallCandidate): DriveTimeSource = candidate.driveTimeSource()

@JvmName("timeLabelOf") fun timeLabel(source: DriveTimeSource, minutes: Int?): String = source.timeLabel(minutes)

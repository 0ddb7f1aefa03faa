/*
 * Bundles the current position, the time in epoch milliseconds, the home destination and the user
 * id for one request.
 */
package com.synovia.callpointer.ui.home

data class ReturnRouteRequest(
    val currentLatitude: Double,
    val currentLongitude: Double,
    val currentTimeEpochMillis: Long,
    val homeDestination: RouteDestination,
    val userId: Long
)

/*
 * Immutable snapshot of a user's position; accuracyMeters and activeRidePost are nullable and may
 * be absent.
 */
package com.synovia.callpointer.domain.model

data class NearbyUser(
    val userId: Long,
    val displayName: String,
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float?,
    val lastUpdatedSeconds: Int,
    val activeRidePost: RidePost?
)

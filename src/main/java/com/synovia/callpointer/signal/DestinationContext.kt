/*
 * Immutable destination snapshot; a default instance has no coordinate, no counts, UNAVAILABLE
 * status and a 3000-meter radius.
 */
package com.synovia.callpointer.signal

data class DestinationContext(
    val coordinate: DestinationCoordinate? = null,
    val radiusMeters: Double = 3000.0,
    val callZoneCount: Int? = null,
    val deliveryCount: Int? = null,
    val status: DestinationContextStatus = DestinationContextStatus.UNAVAILABLE,
    val reason: DestinationContextFailureReason? = null,
)

package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.remote.rides.dto.CreateRideRequestDto
import com.synovia.callpointer.domain.model.RidePostType

/**
 * locationMode is always "CURRENT". type is sent as the enum constant name, so renaming a
 * RidePostType constant changes the wire value. capacity defaults to 4.
 */
internal fun currentRideRequest(
    type: RidePostType,
    message: String,
    phone: String,
    latitude: Double,
    longitude: Double,
    capacity: Int = 4
): CreateRideRequestDto = CreateRideRequestDto(
    type = type.name,
    message = message,
    contactPhone = phone,
    latitude = latitude,
    longitude = longitude,
    locationMode = "CURRENT",
    capacity = capacity
)

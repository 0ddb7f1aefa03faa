/*
 * Gson body for the create call, where each property is written under a JSON key of the same name.
 * The type and locationMode fields are sent as plain strings, not as enums.
 */
package com.synovia.callpointer.data.remote.rides.dto

import com.google.gson.annotations.SerializedName

data class CreateRideRequestDto(
    @SerializedName("type")
    val type: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("contactPhone")
    val contactPhone: String,
    @SerializedName("latitude")
    val latitude: Double,
    @SerializedName("longitude")
    val longitude: Double,
    @SerializedName("locationMode")
    val locationMode: String,
    @SerializedName("capacity")
    val capacity: Int,
)

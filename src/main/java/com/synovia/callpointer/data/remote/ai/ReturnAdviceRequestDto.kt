/*
 * Carries the device's current coordinates and epoch-millisecond time with a destination and
 * nearby summary as a Gson request body, whose JSON keys match the property names.
 */
package com.synovia.callpointer.data.remote.ai

import com.google.gson.annotations.SerializedName

data class ReturnAdviceRequestDto(
    @SerializedName("currentLatitude")
    val currentLatitude: Double,
    @SerializedName("currentLongitude")
    val currentLongitude: Double,
    @SerializedName("currentTimeEpochMillis")
    val currentTimeEpochMillis: Long,
    @SerializedName("destination")
    val destination: ReturnAdviceDestinationDto,
    @SerializedName("nearbySummary")
    val nearbySummary: ReturnAdviceNearbySummaryDto
)

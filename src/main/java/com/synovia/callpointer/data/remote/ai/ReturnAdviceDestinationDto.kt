/*
 * Names a return-advice destination by name, latitude and longitude, and all three are required
 * with no defaults.
 */
package com.synovia.callpointer.data.remote.ai

import com.google.gson.annotations.SerializedName

data class ReturnAdviceDestinationDto(
    @SerializedName("name") val name: String,
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double
)

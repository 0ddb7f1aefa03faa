/*
 * Flags which inputs return advice can draw on; Gson reads each flag by its @SerializedName key,
 * and each flag defaults to false.
 */
package com.synovia.callpointer.data.remote.ai

import com.google.gson.annotations.SerializedName

data class ReturnAdviceAvailabilityDto(
    @SerializedName("route") val route: Boolean = false,
    @SerializedName("transit") val transit: Boolean = false,
    @SerializedName("tripStats") val tripStats: Boolean = false,
    @SerializedName("places") val places: Boolean = false,
    @SerializedName("llm") val llm: Boolean = false
)

/*
 * Counts the nearby places of each kind for return advice, and Gson maps each count by its
 * @SerializedName key.
 */
package com.synovia.callpointer.data.remote.ai

import com.google.gson.annotations.SerializedName

/**
 * Every count is a non-null Int with no default, so construction needs all five values.
 */
data class ReturnAdviceNearbySummaryDto(
    @SerializedName("callZoneCount") val callZoneCount: Int,
    @SerializedName("deliveryCount") val deliveryCount: Int,
    @SerializedName("restroomCount") val restroomCount: Int,
    @SerializedName("customCount") val customCount: Int,
    @SerializedName("popularCallZoneCount") val popularCallZoneCount: Int
)

/*
 * Holds a Gson-parsed return-advice reply; every field has a default, so keys missing from the
 * JSON leave success false and the rest null.
 */
package com.synovia.callpointer.data.remote.ai

import com.google.gson.annotations.SerializedName

data class ReturnAdviceResponseDto(
    @SerializedName("success")
    val success: Boolean = false,
    @SerializedName("advice")
    val advice: String? = null,
    @SerializedName("dataAvailability")
    val dataAvailability: ReturnAdviceAvailabilityDto? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null
)

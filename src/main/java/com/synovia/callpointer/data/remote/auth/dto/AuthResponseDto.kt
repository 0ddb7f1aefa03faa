/*
 * Shared Gson reply of the auth endpoints; absent JSON keys keep success false and leave the other
 * fields null.
 */
package com.synovia.callpointer.data.remote.auth.dto

import com.google.gson.annotations.SerializedName

data class AuthResponseDto(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("token") val token: String? = null,
    @SerializedName("user") val user: UserDto? = null,
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null
)

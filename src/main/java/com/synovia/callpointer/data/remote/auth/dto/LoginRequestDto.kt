/*
 * Gson request body for login, serialized with the loginId and password keys.
 */
package com.synovia.callpointer.data.remote.auth.dto

import com.google.gson.annotations.SerializedName

data class LoginRequestDto(
    @SerializedName("loginId") val loginId: String,
    @SerializedName("password") val password: String
)

/*
 * Gson request body for signup, which sends the password twice, as password and as
 * passwordConfirm.
 */
package com.synovia.callpointer.data.remote.auth.dto

import com.google.gson.annotations.SerializedName

data class SignupRequestDto(
    @SerializedName("loginId") val loginId: String,
    @SerializedName("password") val password: String,
    @SerializedName("passwordConfirm") val passwordConfirm: String
)

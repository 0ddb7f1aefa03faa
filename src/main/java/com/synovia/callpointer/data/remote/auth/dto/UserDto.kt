package com.synovia.callpointer.data.remote.auth.dto

import com.google.gson.annotations.SerializedName

data class UserDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("loginId") val loginId: String? = null,
    @SerializedName("role") val role: String? = null
)

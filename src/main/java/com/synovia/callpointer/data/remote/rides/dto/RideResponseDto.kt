/*
 * Gson-mapped reply for ride calls that carries a success flag, an id, a list of posts or a single
 * post, and a code and message; every field has a default.
 */
package com.synovia.callpointer.data.remote.rides.dto

import com.google.gson.annotations.SerializedName

data class RideResponseDto(
    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("posts")
    val posts: List<RidePostDto>? = null,

    @SerializedName("post")
    val post: RidePostDto? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("message")
    val message: String? = null
)

/*
 * Body for join and leave that names the target ride as postId.
 */
package com.synovia.callpointer.data.remote.rides.dto

import com.google.gson.annotations.SerializedName

data class ParticipationRequestDto(
    @SerializedName("postId")
    val postId: Long,
)

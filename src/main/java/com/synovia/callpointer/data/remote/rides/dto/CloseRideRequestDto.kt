/*
 * JSON body holding a single ride id, used by both close and delete.
 */
package com.synovia.callpointer.data.remote.rides.dto

import com.google.gson.annotations.SerializedName

data class CloseRideRequestDto(
    @SerializedName("id")
    val id: Long,
)

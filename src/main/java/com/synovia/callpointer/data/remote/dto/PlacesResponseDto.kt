/*
 * Wraps one page of the place list response: its paging counters, the PlaceDto items and an
 * optional message.
 */
package com.synovia.callpointer.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PlacesResponseDto(
    @SerializedName("success")
    val success: Boolean = false,

    @SerializedName("page")
    val page: Int = 1,

    @SerializedName("limit")
    val limit: Int = 50,

    @SerializedName("total")
    val total: Int = 0,

    @SerializedName("totalPages")
    val totalPages: Int = 0,

    @SerializedName("places")
    val places: List<PlaceDto> = emptyList(),

    @SerializedName("message")
    val message: String? = null
)

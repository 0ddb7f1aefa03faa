/*
 * Holds one place record as Gson reads it from JSON, with each property bound to the key named in
 * its annotation.
 */
package com.synovia.callpointer.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PlaceDto(
    @SerializedName("id")
    val id: Long? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("customTypeName")
    val customTypeName: String? = null,

    @SerializedName("address")
    val address: String? = null,

    @SerializedName("roadAddress")
    val roadAddress: String? = null,

    @SerializedName("latitude")
    val latitude: Double? = null,

    @SerializedName("longitude")
    val longitude: Double? = null,

    @SerializedName("memo")
    val memo: String? = null,

    @SerializedName("visitCount")
    val visitCount: Int? = null,

    @SerializedName("popularityScore")
    val popularityScore: Double? = null,

    @SerializedName("isPopular")
    val isPopular: Boolean? = null,

    @SerializedName("isActive")
    val isActive: Boolean? = null,

    @SerializedName("createdAt")
    val createdAt: String? = null,

    @SerializedName("updatedAt")
    val updatedAt: String? = null
)

package com.synovia.callpointer.data.remote.rides.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson keeps these
 * defaults for keys absent from the JSON.
 */
data class RidePostDto(
    @SerializedName("id")
    val id: Long? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("contactPhone")
    val contactPhone: String? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null,
    @SerializedName("locationMode")
    val locationMode: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("createdAt")
    val createdAt: String? = null,
    @SerializedName("expiresAt")
    val expiresAt: String? = null,
    @SerializedName("isMine")
    val isMine: Boolean = false,
    @SerializedName("capacity")
    val capacity: Int? = null,
    @SerializedName("participantCount")
    val participantCount: Int? = null,
    @SerializedName("isJoined")
    val isJoined: Boolean = false,
    @SerializedName("isFull")
    val isFull: Boolean = false,
)

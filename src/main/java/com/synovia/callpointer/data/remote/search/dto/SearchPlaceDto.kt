package com.synovia.callpointer.data.remote.search.dto

data class SearchPlaceDto(
    val id: String? = null,
    val name: String? = null,
    val categoryName: String? = null,
    val address: String? = null,
    val roadAddress: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val phone: String? = null,
    val placeUrl: String? = null
)

/*
 * Immutable search-result place; primaryAddress prefers roadAddress, then address, then a fixed
 * placeholder when both are blank.
 */
package com.synovia.callpointer.domain.model

data class KakaoSearchPlace(
    val id: String,
    val name: String,
    val categoryName: String,
    val address: String,
    val roadAddress: String,
    val latitude: Double,
    val longitude: Double,
    val phone: String,
    val placeUrl: String
)

package com.synovia.callpointer.domain.model

/**
 * Only id, name, type and coordinates are required; by default a place is active, unvisited and
 * not popular.
 */
data class Place(
    val id: Long,
    val name: String,
    val type: PlaceType,
    val customTypeName: String? = null,
    val address: String? = null,
    val roadAddress: String? = null,
    val latitude: Double,
    val longitude: Double,
    val memo: String? = null,
    val visitCount: Int = 0,
    val popularityScore: Double = 0.0,
    val isPopular: Boolean = false,
    val isActive: Boolean = true,
    val createdAt: String? = null,
    val updatedAt: String? = null
)

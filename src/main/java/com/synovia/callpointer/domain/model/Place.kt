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

/**
 * Road address first, then lot-number address, then a fixed placeholder, as for search places.
 */
val Place.displayAddress: String
    get() = roadAddress?.trim().orEmpty()
        .ifBlank { address?.trim().orEmpty() }
        .ifBlank { "주소 정보 없음" }

/**
 * Short text drawn on the map marker: one letter per type, the star for a popular call zone, and
 * for a custom place its type name, cut to four letters with a trailing "…".
 */
val Place.markerLabel: String
    get() = when (type) {
        PlaceType.CALL_ZONE -> if (isPopular) "★" else "대"
        PlaceType.DELIVERY -> "택"
        PlaceType.RESTROOM -> "화"
        PlaceType.CUSTOM -> customTypeName?.trim().orEmpty().ifEmpty { "기타" }
            .let { name -> if (name.length > 4) name.take(4) + "…" else name }
    }

/**
 * Missing coordinates are stored as NaN, so only finite, in-range values count.
 */
fun Place.hasValidCoordinate(): Boolean =
    latitude.isFinite() && latitude in -90.0..90.0 &&
        longitude.isFinite() && longitude in -180.0..180.0

package com.synovia.callpointer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType

/**
 * A stored place, one row of the places table. The type is kept as the PlaceType name.
 */
@Entity(tableName = "places")
data class PlaceEntity(
    @PrimaryKey val id: Long,
    val name: String,
    val type: String,
    val customTypeName: String?,
    val address: String?,
    val roadAddress: String?,
    val latitude: Double,
    val longitude: Double,
    val memo: String?,
    val visitCount: Int,
    val popularityScore: Double,
    val isPopular: Boolean,
    val isActive: Boolean,
    val createdAt: String?,
    val updatedAt: String?
)

fun Place.toEntity(): PlaceEntity = PlaceEntity(
    id = id,
    name = name,
    type = type.name,
    customTypeName = customTypeName,
    address = address,
    roadAddress = roadAddress,
    latitude = latitude,
    longitude = longitude,
    memo = memo,
    visitCount = visitCount,
    popularityScore = popularityScore,
    isPopular = isPopular,
    isActive = isActive,
    createdAt = createdAt,
    updatedAt = updatedAt
)

/**
 * Returns null for a row whose type is no longer a known PlaceType.
 */
fun PlaceEntity.toDomainOrNull(): Place? {
    val placeType = PlaceType.entries.find { it.name == type } ?: return null
    return Place(
        id = id,
        name = name,
        type = placeType,
        customTypeName = customTypeName,
        address = address,
        roadAddress = roadAddress,
        latitude = latitude,
        longitude = longitude,
        memo = memo,
        visitCount = visitCount,
        popularityScore = popularityScore,
        isPopular = isPopular,
        isActive = isActive,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}

/*
 * Maps a PlaceDto to a domain Place, or returns null when the id, a non-blank name or a known type
 * is missing. Optional text is trimmed, and blank text becomes null; absent numbers and flags get
 * fixed defaults.
 */
@file:JvmName("PlaceDtoKt")

package com.synovia.callpointer.data.remote.dto

import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType

fun PlaceDto.toDomainOrNull(): Place? {
    val safeId = id ?: return null
    val safeName = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val type = type ?: return null
    // The match is exact and case-sensitive on the enum constant name, so any other spelling
    // rejects the record.
    val safeType = PlaceType.entries.find { item -> item.name == type } ?: return null
    val safeCustomTypeName = customTypeName?.trim()?.takeIf { it.isNotEmpty() }
    val safeAddress = address?.trim()?.takeIf { it.isNotEmpty() }
    val safeRoadAddress = roadAddress?.trim()?.takeIf { it.isNotEmpty() }
    val safeMemo = memo?.trim()?.takeIf { it.isNotEmpty() }

    // Missing coordinates become NaN rather than 0.0, so no real-looking position is made up.
    return Place(
        id = safeId,
        name = safeName,
        type = safeType,
        customTypeName = safeCustomTypeName,
        address = safeAddress,
        roadAddress = safeRoadAddress,
        latitude = latitude ?: Double.NaN,
        longitude = longitude ?: Double.NaN,
        memo = safeMemo,
        visitCount = visitCount ?: 0,
        popularityScore = popularityScore ?: 0.0,
        isPopular = isPopular ?: false,
        isActive = isActive ?: false,
        createdAt = createdAt,
        updatedAt = updatedAt
    )
}

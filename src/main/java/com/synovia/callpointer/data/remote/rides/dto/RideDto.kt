/*
 * Turns a deserialized RidePostDto into a RidePost, or returns null when the id, type, message or
 * coordinates are missing or invalid. Other fields get defaults instead of rejecting the post.
 */
package com.synovia.callpointer.data.remote.rides.dto

import com.synovia.callpointer.domain.model.RideLocationMode
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType

fun RidePostDto.toDomainOrNull(): RidePost? {
    // An id of zero or below counts as missing.
    val safeId = id?.takeIf { it > 0 } ?: return null
    // The type must match a RidePostType constant name exactly, since valueOf throws on anything
    // else and runCatching turns that into null.
    val safeType = runCatching { RidePostType.valueOf(type.orEmpty()) }.getOrNull() ?: return null
    val safeMessage = message?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val safeLatitude = latitude?.takeIf { it in -90.0..90.0 } ?: return null
    val safeLongitude = longitude?.takeIf { it in -180.0..180.0 } ?: return null
    // An unknown or absent mode does not reject the post.
    val safeMode = runCatching { RideLocationMode.valueOf(locationMode.orEmpty()) }
        .getOrDefault(RideLocationMode.MAP_POINT)

    // A participantCount of 0 becomes 1, and isJoined is forced false whenever isMine is true.
    return RidePost(
        id = safeId,
        type = safeType,
        message = safeMessage,
        contactPhone = contactPhone?.trim()?.takeIf { it.isNotEmpty() },
        latitude = safeLatitude,
        longitude = safeLongitude,
        locationMode = safeMode,
        status = status.orEmpty(),
        createdAt = createdAt.orEmpty(),
        expiresAt = expiresAt.orEmpty(),
        isMine = isMine,
        // Out-of-range capacities fall back to the default rather than being clamped
        capacity = capacity?.takeIf { it in 2..8 } ?: 4,
        participantCount = participantCount?.coerceAtLeast(1) ?: 1,
        isJoined = isJoined && !isMine,
        isFull = isFull,
    )
}

/*
 * Implements the together-location repository on top of TogetherApi. Each call first builds a
 * bearer header from the stored token, then sends the request. An unsuccessful response becomes a
 * RideException carrying the server message or a fixed fallback. nearby also converts the returned
 * user records into NearbyUser objects.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.remote.rides.dto.toDomainOrNull
import com.synovia.callpointer.data.remote.together.LocationUpdateDto
import com.synovia.callpointer.data.remote.together.TogetherApi
import com.synovia.callpointer.data.remote.together.TogetherResponseDto
import com.synovia.callpointer.domain.model.NearbyUser
import com.synovia.callpointer.domain.repository.RideException
import com.synovia.callpointer.domain.repository.TogetherLocationRepository
import com.synovia.callpointer.ui.home.LocationPoint

class TogetherLocationRepositoryImpl(
    private val api: TogetherApi,
    private val tokens: TokenStorage,
) : TogetherLocationRepository {
    /**
     * Sends latitude, longitude and accuracy, and throws if there is no token or the server
     * reports failure.
     */
    override suspend fun update(point: LocationPoint) {
        check(api.update(auth(), LocationUpdateDto(point.latitude, point.longitude, point.accuracyMeters)))
    }

    override suspend fun stop() {
        check(api.stop(auth()))
    }

    /**
     * Success is checked before any mapping, and a null user list gives an empty result. Every
     * user gets the same fixed display name, and a missing or negative lastUpdatedSeconds becomes
     * 0, so -5 becomes 0.
     */
    override suspend fun nearby(point: LocationPoint, radiusMeters: Int): List<NearbyUser> {
        val response = api.nearby(auth(), point.latitude, point.longitude, radiusMeters)
        check(response)
        // Entries with a missing or invalid id or coordinates are skipped.
        return response.users.orEmpty().mapNotNull { dto ->
            NearbyUser(
                userId = dto.userId?.takeIf { it > 0L } ?: return@mapNotNull null,
                displayName = "기사",
                latitude = dto.latitude?.takeIf { it in -90.0..90.0 } ?: return@mapNotNull null,
                longitude = dto.longitude?.takeIf { it in -180.0..180.0 } ?: return@mapNotNull null,
                accuracyMeters = dto.accuracy,
                lastUpdatedSeconds = dto.lastUpdatedSeconds?.coerceAtLeast(0) ?: 0,
                activeRidePost = dto.activeRidePost?.toDomainOrNull(),
            )
        }
    }

    /**
     * Throws before any request is made when readToken returns null.
     */
    private suspend fun auth(): String = tokens.readToken()?.let { "Bearer $it" }
        ?: throw RideException("로그인이 필요합니다.")

    private fun check(response: TogetherResponseDto) {
        if (!response.success) throw RideException(response.message ?: "위치 공유 요청에 실패했습니다.")
    }
}

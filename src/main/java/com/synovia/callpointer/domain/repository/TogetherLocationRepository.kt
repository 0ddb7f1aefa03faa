/*
 * Suspending location contract whose three calls each declare RideException, so Java callers see
 * that exception as checked.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.NearbyUser
import com.synovia.callpointer.ui.home.LocationPoint

interface TogetherLocationRepository {
    @Throws(RideException::class)
    suspend fun update(point: LocationPoint)

    @Throws(RideException::class)
    suspend fun stop()

    /**
     * The radius is given in meters around the supplied point.
     */
    @Throws(RideException::class)
    suspend fun nearby(point: LocationPoint, radiusMeters: Int): List<NearbyUser>
}

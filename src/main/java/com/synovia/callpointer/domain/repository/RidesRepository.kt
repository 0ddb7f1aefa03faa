/*
 * Suspending contract for ride posts addressed by a Long id; create, close and delete return
 * nothing to the caller.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType

interface RidesRepository {
    suspend fun list(): List<RidePost>

    suspend fun detail(id: Long): RidePost

    suspend fun create(type: RidePostType, message: String, phone: String, latitude: Double, longitude: Double, capacity: Int)

    /**
     * Join and leave both hand back a RidePost rather than Unit.
     */
    suspend fun join(postId: Long): RidePost

    suspend fun leave(postId: Long): RidePost

    suspend fun close(id: Long)

    suspend fun delete(id: Long)
}

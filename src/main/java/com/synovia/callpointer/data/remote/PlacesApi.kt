/*
 * Declares the places list request; a call with no arguments asks for page 1, up to 100 places,
 * with status active.
 */
package com.synovia.callpointer.data.remote

import com.synovia.callpointer.data.remote.dto.PlacesResponseDto

import retrofit2.http.GET
import retrofit2.http.Query

interface PlacesApi {
    @GET(PlacesEndpoint.LIST)
    suspend fun getPlaces(
        @Query("page") page: Int = PlacesEndpoint.INITIAL_PAGE,
        @Query("limit") limit: Int = PlacesEndpoint.MAP_PAGE_LIMIT,
        @Query("status") status: String = PlacesEndpoint.ACTIVE_STATUS
    ): PlacesResponseDto
}

/*
 * Retrofit search call that suspends until the reply is parsed into SearchPlacesResponseDto,
 * asking for page 1 with size 15 unless the caller passes other values.
 */
package com.synovia.callpointer.data.remote.search

import com.synovia.callpointer.data.remote.search.dto.SearchPlacesResponseDto
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchPlacesApi {
    @GET("api/kakao/search-places.php")
    suspend fun searchPlaces(
        @Query("q") query: String,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 15
    ): SearchPlacesResponseDto
}

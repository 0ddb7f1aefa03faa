/*
 * Runs a place search and returns the results that convert to domain places. A reply with success
 * false throws IllegalStateException with the server message or a fallback text. Entries that fail
 * conversion are logged and dropped, so the list can be shorter than the reply.
 */
package com.synovia.callpointer.data.repository

import android.util.Log

import com.synovia.callpointer.data.remote.search.SearchPlacesApi
import com.synovia.callpointer.data.remote.search.dto.toDomainOrNull
import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.repository.SearchPlacesRepository

class SearchPlacesRepositoryImpl(
    private val searchPlacesApi: SearchPlacesApi
) : SearchPlacesRepository {

    override suspend fun searchPlaces(query: String): List<KakaoSearchPlace> {
        val response = searchPlacesApi.searchPlaces(query)
        if (!response.success) {
            error(response.message ?: "Search API returned success=false")
        }

        return response.places.mapNotNull { dto ->
            val place = dto.toDomainOrNull()
            if (place == null) {
                Log.w(SEARCH_LOG_TAG, "ignored malformed search result")
            }
            place
        }
    }
}

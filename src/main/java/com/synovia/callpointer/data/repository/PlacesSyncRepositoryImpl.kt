/*
 * Fetches every page of active places from the remote API, converts them to domain models and
 * replaces the local table with the result. Places are keyed by id across pages, so a repeated id
 * keeps its last version in first-seen order. Page 1 fixes the page count and server total. A
 * success=false page throws before replaceAll, leaving the local table unchanged. Success is
 * recorded in preferences only after the write.
 */
package com.synovia.callpointer.data.repository

import android.util.Log
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.data.local.PlaceDao
import com.synovia.callpointer.data.local.toEntity
import com.synovia.callpointer.data.remote.PlacesApi
import com.synovia.callpointer.data.remote.PlacesEndpoint
import com.synovia.callpointer.data.remote.dto.toDomainOrNull
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.repository.PlacesSyncRepository
import com.synovia.callpointer.domain.repository.PlacesSyncResult

private const val SYNC_LOG_TAG = "CallPointerSync"

class PlacesSyncRepositoryImpl(
    private val placesApi: PlacesApi,
    private val placeDao: PlaceDao,
    private val appPreferences: AppPreferences
) : PlacesSyncRepository {
    override suspend fun syncAllActivePlaces(): PlacesSyncResult {
        Log.d(SYNC_LOG_TAG, "start")
        val activePlacesById = LinkedHashMap<Long, Place>()
        var totalServerPlaces = 0
        var page = 1
        var lastPage = 1

        do {
            val response = placesApi.getPlaces(page, PlacesEndpoint.MAP_PAGE_LIMIT, PlacesEndpoint.ACTIVE_STATUS)
            if (!response.success) {
                throw IllegalStateException(response.message ?: "Places API returned success=false")
            }
            if (page == 1) {
                // A reported totalPages of 0 becomes 1, so the loop stops after the page already
                // fetched.
                lastPage = response.totalPages.coerceAtLeast(1)
                totalServerPlaces = response.total
            }
            Log.d(SYNC_LOG_TAG, "page=$page/$lastPage")

            // Items that fail conversion and items that are not active are both dropped, and both
            // are logged as malformed.
            val pageActivePlaces = response.places.mapNotNull { dto ->
                dto.toDomainOrNull()?.takeIf { it.isActive }.also { place ->
                    if (place == null) Log.w(SYNC_LOG_TAG, "ignored malformed item page=$page")
                }
            }
            pageActivePlaces.forEach { place -> activePlacesById[place.id] = place }
            Log.d(SYNC_LOG_TAG, "received=${pageActivePlaces.size}")

            page += 1
        } while (page <= lastPage)

        placeDao.replaceAll(activePlacesById.values.map { it.toEntity() })
        val localActivePlaceCount = placeDao.activePlaceCount()
        appPreferences.markPlacesSyncSucceeded()
        Log.d(SYNC_LOG_TAG, "completed total=$localActivePlaceCount")
        return PlacesSyncResult(totalServerPlaces, localActivePlaceCount)
    }
}

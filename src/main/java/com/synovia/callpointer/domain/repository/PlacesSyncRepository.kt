/*
 * Suspending contract to sync active places, reporting the counts in a PlacesSyncResult.
 */
package com.synovia.callpointer.domain.repository

interface PlacesSyncRepository {
    suspend fun syncAllActivePlaces(): PlacesSyncResult
}

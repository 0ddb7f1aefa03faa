/*
 * Exposes the active places as a Flow of lists for callers to observe.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.Place
import kotlinx.coroutines.flow.Flow

interface PlacesRepository {
    fun observeActivePlaces(): Flow<List<Place>>
}

/*
 * Exposes stored active places as a flow of domain models, re-mapped on each emission from the
 * DAO's flow.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.local.PlaceDao
import com.synovia.callpointer.data.local.toDomainOrNull
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.repository.PlacesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PlacesRepositoryImpl(
    private val placeDao: PlaceDao
) : PlacesRepository {
    override fun observeActivePlaces(): Flow<List<Place>> =
        placeDao.observeActivePlaces().map { entities -> entities.mapNotNull { it.toDomainOrNull() } }
}

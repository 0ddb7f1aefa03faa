/*
 * Suspending place search that returns KakaoSearchPlace results for a query string.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.KakaoSearchPlace

interface SearchPlacesRepository {
    suspend fun searchPlaces(query: String): List<KakaoSearchPlace>
}

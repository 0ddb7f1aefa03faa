package com.synovia.callpointer.data.remote.search.dto

/**
 * Every field has a default, so the class also gets a no-arg constructor.
 */
data class SearchPlacesResponseDto(
    val success: Boolean = false,
    val query: String? = null,
    val page: Int? = null,
    val size: Int? = null,
    val totalCount: Int? = null,
    val pageableCount: Int? = null,
    val isEnd: Boolean? = null,
    val places: List<SearchPlaceDto> = emptyList(),
    val message: String? = null
)

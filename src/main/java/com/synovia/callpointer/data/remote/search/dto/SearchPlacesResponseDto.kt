package com.synovia.callpointer.data.remote.search.dto

/**
 * Only success is required. The constructor gives every other field a default.
 */
data class SearchPlacesResponseDto(
    val success: Boolean,
    val query: String? = null,
    val page: Int? = null,
    val size: Int? = null,
    val totalCount: Int? = null,
    val pageableCount: Int? = null,
    val isEnd: Boolean? = null,
    val places: List<SearchPlaceDto> = emptyList(),
    val message: String? = null
)

/*
 * Sealed set of three states, so a `when` over it is exhaustive: Loading, Success with posts, or
 * Error with a message and cached posts that default to an empty list.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.domain.model.RidePost

sealed interface TogetherUiState {
    data object Loading : TogetherUiState

    data class Error(
        val message: String,
        val cachedPosts: List<RidePost> = emptyList(),
    ) : TogetherUiState

    data class Success(
        val posts: List<RidePost>,
    ) : TogetherUiState
}

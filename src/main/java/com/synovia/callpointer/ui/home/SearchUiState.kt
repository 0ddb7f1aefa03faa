/*
 * Models the home search screen's state. Idle and loading carry nothing, while success, empty and
 * error results each keep the query that produced them.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.KakaoSearchPlace

sealed interface SearchUiState {
    data object Idle : SearchUiState

    data object Loading : SearchUiState

    data class Success(
        val query: String,
        val places: List<KakaoSearchPlace>,
    ) : SearchUiState

    data class Empty(
        val query: String,
    ) : SearchUiState

    data class Error(
        val query: String,
        val message: String,
    ) : SearchUiState
}

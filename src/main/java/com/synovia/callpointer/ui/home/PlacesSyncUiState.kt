/*
 * Places sync progress for the UI: idle, syncing, success with server and stored counts, or an
 * error message.
 */
package com.synovia.callpointer.ui.home

sealed interface PlacesSyncUiState {
    data object Idle : PlacesSyncUiState

    data object Syncing : PlacesSyncUiState

    data class Success(val serverTotal: Int, val storedTotal: Int) : PlacesSyncUiState

    data class Error(val message: String) : PlacesSyncUiState
}

package com.synovia.callpointer.ui.together

/** UI state of the location sharing session. */
sealed interface SharingUiState {
    /**
     * Each state is a singleton data object, so a when over this sealed interface needs no else.
     */
    data object Off : SharingUiState
    data object Active : SharingUiState
    data object PoorAccuracy : SharingUiState
    data object Error : SharingUiState
}

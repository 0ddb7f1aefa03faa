/*
 * Models the outcomes of a current-location lookup as a closed set, so a when over it must handle
 * every case; only Located carries a LocationPoint.
 */
package com.synovia.callpointer.ui.home

sealed interface CurrentLocationUiState {
    data object PermissionNotGranted : CurrentLocationUiState

    data object PermanentlyDenied : CurrentLocationUiState

    data object Locating : CurrentLocationUiState

    data object GpsDisabled : CurrentLocationUiState

    data object LocationUnavailable : CurrentLocationUiState

    data class Located(
        val point: LocationPoint,
    ) : CurrentLocationUiState
}

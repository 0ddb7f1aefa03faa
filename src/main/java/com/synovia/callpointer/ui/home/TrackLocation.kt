/*
 * Collects location updates into a UI state holder, turning each tracker result into the matching
 * location UI state. It first sets the state to locating unless a location is already shown, so a
 * restart keeps the last point on screen. Collection runs until the calling coroutine is cancelled
 * or the flow ends or fails, and a failure leaves the state as location unavailable.
 */
package com.synovia.callpointer.ui.home

import android.util.Log
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.core.location.LocationResult
import com.synovia.callpointer.core.location.LocationTracker
import java.util.concurrent.CancellationException

internal suspend fun trackLocation(
    locationTracker: LocationTracker,
    locationState: MutableState<CurrentLocationUiState>,
) {
    // 이미 위치를 찾은 상태면 Locating으로 되돌리지 않는다. 로그에는 예외 종류만 남긴다.
    if (locationState.value !is CurrentLocationUiState.Located) {
        locationState.value = CurrentLocationUiState.Locating
    }
    try {
        locationTracker.updates().collect { result ->
            locationState.value = when (result) {
                is LocationResult.Success -> CurrentLocationUiState.Located(result.point)
                LocationResult.PermissionMissing -> CurrentLocationUiState.PermissionNotGranted
                LocationResult.ServicesDisabled -> CurrentLocationUiState.GpsDisabled
                LocationResult.Unavailable -> CurrentLocationUiState.LocationUnavailable
            }
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the caller stops, instead of it being logged and shown as a
        // failure.
        throw cancelled
    } catch (error: Exception) {
        Log.e("CallPointerLocation", "tracking failed type=${error::class.java.simpleName}")
        locationState.value = CurrentLocationUiState.LocationUnavailable
    }
}

/*
 * Passes each location update from the tracker to the view model; if the updates flow fails,
 * collection ends quietly instead of throwing.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.core.location.LocationTracker
import kotlinx.coroutines.flow.catch

internal suspend fun collectSharingLocation(
    locationTracker: LocationTracker,
    model: TogetherViewModel
) {
    locationTracker.updates()
        .catch { }
        .collect { model.updateLocationResult(it) }
}

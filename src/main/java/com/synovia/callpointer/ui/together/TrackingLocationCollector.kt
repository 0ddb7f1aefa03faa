package com.synovia.callpointer.ui.together

import com.synovia.callpointer.core.location.LocationResult
import com.synovia.callpointer.core.location.LocationTracker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

private class TrackingLocationCollector(private val viewModel: TogetherViewModel) : FlowCollector<LocationResult> {
    /**
     * Passes each result, Unavailable included, unfiltered to the view model.
     */
    override suspend fun emit(value: LocationResult) {
        viewModel.updateLocationResult(value)
    }
}

/**
 * Feeds the tracker's results to the view model until the updates end; a stream error becomes
 * Unavailable.
 */
internal suspend fun LocationTracker.trackLocation(model: TogetherViewModel) =
    updates().catch(trackingErrorHandler).collect(TrackingLocationCollector(model))

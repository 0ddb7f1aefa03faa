package com.synovia.callpointer.ui.together

import com.synovia.callpointer.core.location.LocationResult
import kotlinx.coroutines.flow.FlowCollector

private class TrackingLocationCollector(private val viewModel: TogetherViewModel) : FlowCollector<LocationResult> {
    /**
     * Passes each result, Unavailable included, unfiltered to the view model.
     */
    override suspend fun emit(value: LocationResult) {
        viewModel.updateLocationResult(value)
    }
}

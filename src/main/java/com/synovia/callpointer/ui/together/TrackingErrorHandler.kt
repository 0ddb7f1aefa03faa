/*
 * Flow catch handler: cancellation is rethrown so collection still stops, and any other tracker
 * error is emitted as Unavailable.
 */
package com.synovia.callpointer.ui.together

import com.synovia.callpointer.core.location.LocationResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal val trackingErrorHandler: suspend FlowCollector<LocationResult>.(Throwable) -> Unit = { error ->
    if (error is CancellationException) {
        throw error
    }
    emit(LocationResult.Unavailable)
}

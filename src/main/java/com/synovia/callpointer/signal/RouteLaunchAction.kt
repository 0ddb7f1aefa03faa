/*
 * Looks up the current location and, if the same logistics session is still active, launches a car
 * route from that point to the labelled target; otherwise it shows a toast or does nothing.
 */
package com.synovia.callpointer.signal

import android.widget.Toast

import com.synovia.callpointer.core.location.CurrentLocationProvider
import com.synovia.callpointer.core.location.LocationResult
import com.synovia.callpointer.domain.trip.TripPoint
import com.synovia.callpointer.ui.home.RouteDestination
import com.synovia.callpointer.ui.home.RouteMode
import com.synovia.callpointer.ui.home.launchKakaoRoute

class RouteLaunchAction(
    private val service: FloatingOverlayService,
    private val session: LogiSession,
    private val target: TripPoint?,
    private val label: String,
) {
    suspend fun run() {
                // A new provider is built on every run, with the service as its context, and the
                // call suspends until the lookup finishes.
                val location = CurrentLocationProvider(service).getCurrentLocation()
                // Skip if the session changed while the location was being fetched
                if (service.logiLifecycle.state.value?.key != session.key) {
                    // Returns silently, with no route and no toast.
                    return
                }
                // The route launches only when the target is non-null and valid and the lookup
                // returned Success; in every other case the location toast is shown.
                if (target?.valid() == true && location is LocationResult.Success) launchKakaoRoute(
                    service,
                    start = location.point,
                    destination = RouteDestination(label, target.latitude, target.longitude),
                    mode = RouteMode.CAR,
                ) else Toast.makeText(service, "현재 위치 확인이 필요합니다", Toast.LENGTH_SHORT).show()
    }
}

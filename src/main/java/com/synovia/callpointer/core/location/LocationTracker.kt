/*
 * Streams continuous location fixes as a cold Flow. Each collection registers its own fused-client
 * callback and unregisters it when collection ends. At the start of each collection, the same
 * permission and location-switch checks as the one-shot provider run; if one fails, the flow emits
 * a single reason and completes. Updates are throttled by LocationTrackingConfig.
 */
package com.synovia.callpointer.core.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import androidx.core.location.LocationManagerCompat
import com.synovia.callpointer.ui.home.LocationPoint
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

private const val LOCATION_LOG_TAG = "CallPointerLocation"

class LocationTracker(context: Context) {
    private val appContext = context.applicationContext
    private val fusedClient = LocationServices.getFusedLocationProviderClient(appContext)
    private val locationManager = appContext.getSystemService(LocationManager::class.java)!!

    @SuppressLint("MissingPermission")
    fun updates(): Flow<LocationResult> = callbackFlow {
        if (!appContext.hasLocationPermission()) {
            trySend(LocationResult.PermissionMissing)
            close()
            // Returning before awaitClose is allowed only because the channel was just closed; an
            // open channel would make callbackFlow throw.
            return@callbackFlow
        }
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            trySend(LocationResult.ServicesDisabled)
            close()
            return@callbackFlow
        }

        // Asks for a fix every 4 seconds but accepts one as often as every 2 seconds. It skips
        // updates when the device has moved less than 5 metres.
        val request = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY,
            LocationTrackingConfig.UPDATE_INTERVAL_MILLIS,
        )
            .setMinUpdateIntervalMillis(LocationTrackingConfig.MIN_UPDATE_INTERVAL_MILLIS)
            .setMinUpdateDistanceMeters(LocationTrackingConfig.MIN_UPDATE_DISTANCE_METERS)
            .build()
        val callback = object : LocationCallback() {
            override fun onLocationResult(result: com.google.android.gms.location.LocationResult) {
                // Only the newest fix in each batch is forwarded. trySend drops it rather than
                // suspending if the channel buffer is full.
                result.lastLocation?.let { location ->
                    Log.d(LOCATION_LOG_TAG, "update accuracy=${location.accuracy.toInt()}m")
                    trySend(
                        LocationResult.Success(
                            LocationPoint(
                                location.latitude,
                                location.longitude,
                                location.accuracy,
                            ),
                        ),
                    )
                }
            }
        }

        Log.d(LOCATION_LOG_TAG, "tracking started")
        // Callbacks run on the main looper. If registration fails, the collector receives
        // Unavailable, and then the flow ends with that exception.
        fusedClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
            .addOnFailureListener {
                trySend(LocationResult.Unavailable)
                close(it)
            }

        // Suspends until the collector cancels or close is called, then unregisters the callback.
        awaitClose {
            fusedClient.removeLocationUpdates(callback)
            Log.d(LOCATION_LOG_TAG, "tracking stopped")
        }
    }
}

/*
 * Fetches one high-accuracy fix from the fused location client and suspends until the client
 * answers, turning every outcome into a LocationResult. Permission and the system location switch
 * are checked first, so the caller gets a specific reason instead of a failed request. Once the
 * request runs, failure, cancellation and a null fix all become Unavailable.
 */
package com.synovia.callpointer.core.location

import android.annotation.SuppressLint
import android.location.LocationManager
import android.content.Context
import androidx.core.location.LocationManagerCompat
import com.synovia.callpointer.ui.home.LocationPoint
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CurrentLocationProvider(context: Context) {
    private val appContext = context.applicationContext
    private val fusedClient = LocationServices.getFusedLocationProviderClient(appContext)
    /**
     * The !! makes construction throw if the system returns no LocationManager.
     */
    private val locationManager = appContext.getSystemService(LocationManager::class.java)!!

    @SuppressLint("MissingPermission")
    suspend fun getCurrentLocation(): LocationResult {
        if (!appContext.hasLocationPermission()) return LocationResult.PermissionMissing
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) return LocationResult.ServicesDisabled

        // A cached fix up to 30 seconds old may be returned. Otherwise the client waits up to 12
        // seconds for a fresh fix, and a timeout arrives as a null location.
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(30_000)
            .setDurationMillis(12_000)
            .build()
        val cancellationTokenSource = CancellationTokenSource()

        // Cancelling the calling coroutine cancels the token, which drops the pending request.
        // Each listener checks isActive so that a callback arriving after cancellation never
        // resumes the continuation.
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { cancellationTokenSource.cancel() }
            fusedClient.getCurrentLocation(request, cancellationTokenSource.token)
                .addOnSuccessListener { location ->
                    if (continuation.isActive) {
                        continuation.resume(
                            location?.let { LocationResult.Success(LocationPoint(it.latitude, it.longitude, it.accuracy)) }
                                ?: LocationResult.Unavailable,
                        )
                    }
                }
                .addOnFailureListener {
                    if (continuation.isActive) continuation.resume(LocationResult.Unavailable)
                }
                .addOnCanceledListener {
                    if (continuation.isActive) continuation.resume(LocationResult.Unavailable)
                }
        }
    }
}

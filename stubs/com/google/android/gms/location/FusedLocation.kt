/*
 * Stand-in for Play services' fused location client (com.google.android.gms.location), which needs
 * the Play services app: the same calls served by Android's LocationManager (GPS, else network
 * provider), which Robolectric drives. Only the members the app calls exist.
 */
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task

object Priority {
    const val PRIORITY_HIGH_ACCURACY = 100
    const val PRIORITY_BALANCED_POWER_ACCURACY = 102
}

class CurrentLocationRequest private constructor(
    val priority: Int,
    val maxUpdateAgeMillis: Long,
    val durationMillis: Long,
) {
    class Builder {
        private var priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY
        private var maxUpdateAgeMillis = 60_000L
        private var durationMillis = Long.MAX_VALUE

        fun setPriority(priority: Int) = apply { this.priority = priority }
        fun setMaxUpdateAgeMillis(millis: Long) = apply { maxUpdateAgeMillis = millis }
        fun setDurationMillis(millis: Long) = apply { durationMillis = millis }
        fun build() = CurrentLocationRequest(priority, maxUpdateAgeMillis, durationMillis)
    }
}

class LocationRequest private constructor(
    val priority: Int,
    val intervalMillis: Long,
    val minUpdateIntervalMillis: Long,
    val minUpdateDistanceMeters: Float,
) {
    class Builder(private val priority: Int, private val intervalMillis: Long) {
        private var minUpdateIntervalMillis = intervalMillis
        private var minUpdateDistanceMeters = 0f

        fun setMinUpdateIntervalMillis(millis: Long) = apply { minUpdateIntervalMillis = millis }
        fun setMinUpdateDistanceMeters(meters: Float) = apply { minUpdateDistanceMeters = meters }
        fun build() = LocationRequest(priority, intervalMillis, minUpdateIntervalMillis, minUpdateDistanceMeters)
    }
}

class LocationResult internal constructor(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(result: LocationResult) = Unit
}

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    /** A fix no older than maxUpdateAgeMillis, else the next one within durationMillis, else null. */
    fun getCurrentLocation(request: CurrentLocationRequest, token: CancellationToken): Task<Location?> {
        val task = Task<Location?>()
        try {
            val provider = provider(request.priority)
            val cached = locationManager.getLastKnownLocation(provider)
            val ageMillis = cached?.let { (SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos) / 1_000_000 }
            if (cached != null && ageMillis!! <= request.maxUpdateAgeMillis) {
                task.setResult(cached)
                return task
            }
            val signal = CancellationSignal()
            val handler = Handler(Looper.getMainLooper())
            token.onCanceledRequested {
                signal.cancel()
                task.setCanceled()
            }
            if (request.durationMillis != Long.MAX_VALUE) {
                handler.postDelayed({
                    signal.cancel()
                    task.setResult(null)
                }, request.durationMillis)
            }
            locationManager.getCurrentLocation(provider, signal, { handler.post(it) }) { location -> task.setResult(location) }
        } catch (error: Exception) {
            task.setException(error)
        }
        return task
    }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void?> {
        val task = Task<Void?>()
        try {
            val listener = LocationListener { location -> callback.onLocationResult(LocationResult(listOf(location))) }
            listeners.remove(callback)?.let(locationManager::removeUpdates)
            locationManager.requestLocationUpdates(
                provider(request.priority),
                request.minUpdateIntervalMillis,
                request.minUpdateDistanceMeters,
                listener,
                looper,
            )
            listeners[callback] = listener
            task.setResult(null)
        } catch (error: Exception) {
            task.setException(error)
        }
        return task
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void?> {
        listeners.remove(callback)?.let(locationManager::removeUpdates)
        return Task<Void?>().also { it.setResult(null) }
    }

    private fun provider(priority: Int): String =
        if (priority == Priority.PRIORITY_HIGH_ACCURACY && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
}

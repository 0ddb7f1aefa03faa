/*
 * Tuning values for continuous location tracking, in milliseconds and metres.
 */
package com.synovia.callpointer.core.location

object LocationTrackingConfig {
    const val UPDATE_INTERVAL_MILLIS = 4_000L
    const val MIN_UPDATE_INTERVAL_MILLIS = 2_000L
    const val MIN_UPDATE_DISTANCE_METERS = 5f
    const val LOW_ACCURACY_THRESHOLD_METERS = 100f
}

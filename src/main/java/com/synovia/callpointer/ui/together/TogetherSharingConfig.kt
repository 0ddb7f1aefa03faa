/*
 * Compile-time constants: a radius and an accuracy limit in meters, plus poll and stop-timeout
 * durations in milliseconds.
 */
package com.synovia.callpointer.ui.together

internal object TogetherSharingConfig {
    const val NEARBY_RADIUS_METERS: Int = 10_000
    const val POLL_INTERVAL_MILLIS: Long = 8_000L
    const val STOP_TIMEOUT_MILLIS: Long = 3_000L
    const val MAX_SHARED_ACCURACY_METERS: Float = 200f
}

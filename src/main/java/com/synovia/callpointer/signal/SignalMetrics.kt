/*
 * Holds two nullable figures, won per minute and observed distance in kilometres.
 */
package com.synovia.callpointer.signal

data class SignalMetrics(
    val wonPerMinute: Double?,
    val observedDistanceKm: Double?,
)

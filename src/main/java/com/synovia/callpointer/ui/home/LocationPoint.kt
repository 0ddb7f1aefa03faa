/*
 * A latitude and longitude with an accuracy radius in meters.
 */
package com.synovia.callpointer.ui.home

data class LocationPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracyMeters: Float,
)

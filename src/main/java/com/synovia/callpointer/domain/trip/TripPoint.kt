package com.synovia.callpointer.domain.trip

/** A trip's departure or destination coordinate. */
data class TripPoint(val latitude: Double, val longitude: Double) {
    fun valid(): Boolean = latitude.isFinite() && longitude.isFinite() &&
        latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)
}

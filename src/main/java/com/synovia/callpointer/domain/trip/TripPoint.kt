package com.synovia.callpointer.domain.trip

/** A trip's map point in WGS84 degrees. */
data class TripPoint(val latitude: Double, val longitude: Double) {
    /** In range and not the 0,0 placeholder of an unknown position. */
    fun valid(): Boolean =
        latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)
}

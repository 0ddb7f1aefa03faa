package com.synovia.callpointer.signal

enum class DestinationCoordinateSource { EXPLICIT, PLACE_EXACT_MATCH, GEOCODED }

data class DestinationCoordinate(
    val latitude: Double,
    val longitude: Double,
    val source: DestinationCoordinateSource,
) {
    /** Finite, within the globe's ranges, and not the 0,0 placeholder. */
    fun isValid(): Boolean = latitude.isFinite() && longitude.isFinite() &&
        latitude in -90.0..90.0 && longitude in -180.0..180.0 && !(latitude == 0.0 && longitude == 0.0)
}

/*
 * Builds a route point. An explicit, valid coordinate wins; otherwise the extractor's normalized
 * address query is used. The result is null when neither exists.
 */
package com.synovia.callpointer.signal

object LogiRouteAddress {
    fun query(raw: String): String? =
        LogiAddressTokenExtractor.extract(raw).normalizedQuery

    fun point(raw: String, coordinate: DestinationCoordinate?): RoutePointQuery? = when {
        coordinate?.source == DestinationCoordinateSource.EXPLICIT &&
            coordinate.isValid() ->
            RoutePointQuery(latitude = coordinate.latitude, longitude = coordinate.longitude)
        else -> query(raw)?.let { RoutePointQuery(it) }
    }
}

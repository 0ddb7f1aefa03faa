/*
 * Ways a route point's coordinates can be obtained, or UNAVAILABLE.
 */
package com.synovia.callpointer.signal

enum class RouteCoordinateSource { EXPLICIT, EXACT_ADDRESS, GEOCODED_ADDRESS, DONG_APPROX, UNAVAILABLE }

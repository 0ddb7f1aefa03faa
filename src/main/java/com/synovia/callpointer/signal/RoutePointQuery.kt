/*
 * One route endpoint as query text, coordinates or context dong, all optional.
 */
package com.synovia.callpointer.signal

data class RoutePointQuery(val query: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val contextDong: String? = null)

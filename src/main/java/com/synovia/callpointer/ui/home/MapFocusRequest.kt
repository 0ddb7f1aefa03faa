/*
 * Bundles an integer id, a destination id, coordinates and a zoom level into one map focus
 * request.
 */
package com.synovia.callpointer.ui.home

data class MapFocusRequest(
    val id: Int,
    val destinationId: String,
    val latitude: Double,
    val longitude: Double,
    val zoomLevel: Int,
)

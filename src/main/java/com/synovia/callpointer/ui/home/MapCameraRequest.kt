/*
 * Pairs an integer id with the LocationPoint the map camera should target.
 */
package com.synovia.callpointer.ui.home

data class MapCameraRequest(
    val id: Int,
    val target: LocationPoint,
)

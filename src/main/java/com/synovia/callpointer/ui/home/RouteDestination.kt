/*
 * Immutable named destination point, with value equality from its data class.
 */
package com.synovia.callpointer.ui.home

data class RouteDestination(
    val name: String,
    val latitude: Double,
    val longitude: Double,
)

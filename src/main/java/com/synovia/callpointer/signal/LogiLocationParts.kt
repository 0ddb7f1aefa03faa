/*
 * Immutable value grouping categorized pieces of a location entry; every field has a default, and
 * routeOrder starts as DIRECT with approximate false.
 */
package com.synovia.callpointer.signal

data class LogiLocationParts(
    val fareMarkers: List<String> = emptyList(),
    val paymentMarkers: List<String> = emptyList(),
    val instructions: List<String> = emptyList(),
    val unknownCodes: List<String> = emptyList(),
    val departureTimes: List<String> = emptyList(),
    val primarySource: String = "",
    val additionalLocations: List<String> = emptyList(),
    val approximate: Boolean = false,
    val routeOrder: String = "DIRECT"
)

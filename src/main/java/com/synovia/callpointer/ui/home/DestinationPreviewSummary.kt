/*
 * Holds a destination's nearby places with counts per type; totalCount is read from the list, so
 * it always matches nearbyPlaces.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place

data class DestinationPreviewSummary(
    val nearbyPlaces: List<Place>,
    val callZoneCount: Int,
    val deliveryCount: Int,
    val restroomCount: Int,
    val customCount: Int,
    val popularCallZoneCount: Int,
) {
    val totalCount: Int
        get() = nearbyPlaces.size
}

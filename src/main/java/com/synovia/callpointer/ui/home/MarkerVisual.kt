/*
 * The type, popularity flag and label text a map pin is drawn from.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.PlaceType

internal data class MarkerVisual(
    val type: PlaceType,
    val isPopular: Boolean,
    val label: String,
)

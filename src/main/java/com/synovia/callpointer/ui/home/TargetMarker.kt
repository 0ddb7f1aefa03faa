package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place

/**
 * Private, so only code in this file can build or read it.
 */
private data class TargetMarker(
    val place: Place,
    val visual: MarkerVisual,
)

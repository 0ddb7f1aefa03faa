package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place

/**
 * Built and read only by KakaoMapViewOwner.
 */
internal data class TargetMarker(
    val place: Place,
    val visual: MarkerVisual,
)

package com.synovia.callpointer.ui.home

import com.kakao.vectormap.label.Label

/**
 * Pairs a drawn Label with the visual and coordinates it was drawn from.
 */
internal data class RenderedMarker(
    val label: Label,
    val visual: MarkerVisual,
    val latitude: Double,
    val longitude: Double,
)

package com.synovia.callpointer.ui.together

/**
 * Data-class equality includes id, so a new id makes otherwise identical requests unequal.
 */
data class TogetherCameraRequest(
    /** Event ID; equal coordinates can still be centered again */
    val id: Int,
    val latitude: Double,
    val longitude: Double
)

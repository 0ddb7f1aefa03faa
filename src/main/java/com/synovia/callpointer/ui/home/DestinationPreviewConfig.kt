package com.synovia.callpointer.ui.home

object DestinationPreviewConfig {
    /**
     * Fixed preview radius in meters.
     */
    const val RADIUS_METERS: Double = 2_000.0

    /**
     * Fixed map zoom level for the preview.
     */
    const val MAP_ZOOM_LEVEL: Int = 15

    /**
     * Whole kilometers drop the decimal: 2000.0 gives "2km", while 1500.0 gives "1.5km".
     */
    fun radiusKilometersLabel(radiusMeters: Double): String =
        if (radiusMeters % 1_000.0 == 0.0) {
            "${(radiusMeters / 1_000.0).toInt()}km"
        } else {
            "${radiusMeters / 1_000.0}km"
        }
}

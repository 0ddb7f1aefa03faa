package com.synovia.callpointer.domain.model

/** Where a ride post stands: at the poster's current position or at a point picked on the map. */
enum class RideLocationMode { CURRENT, MAP_POINT }

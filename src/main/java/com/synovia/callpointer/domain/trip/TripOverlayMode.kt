package com.synovia.callpointer.domain.trip

/** Stage of a trip as the overlay shows it. */
enum class TripOverlayMode { DISCOVERY, ASSIGNED, COMPLETION_PENDING, COMPLETED }

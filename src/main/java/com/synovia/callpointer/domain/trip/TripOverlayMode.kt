package com.synovia.callpointer.domain.trip

/** The overlay's trip stages, advanced by TripLifecycle. */
enum class TripOverlayMode { DISCOVERY, ASSIGNED, COMPLETION_PENDING, COMPLETED }

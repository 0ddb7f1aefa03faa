package com.synovia.callpointer.domain.model

enum class PlaceType {
    CALL_ZONE,
    DELIVERY,
    RESTROOM,
    CUSTOM
}

package com.synovia.callpointer.domain.model

/** The name is the wire value; displayName is the label shown to the user. */
enum class RidePostType(val displayName: String) {
    TAXTLE("택틀"),
    PICKUP_REQUEST("픽업 요청"),
    SUPPORT_CAR("지원차량"),
}

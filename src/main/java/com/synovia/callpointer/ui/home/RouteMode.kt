/*
 * Travel modes, each pairing a lowercase scheme token with a Korean display label.
 */
package com.synovia.callpointer.ui.home

enum class RouteMode(
    val schemeValue: String,
    val displayName: String,
) {
    CAR("car", "자동차"),
    PUBLIC_TRANSIT("publictransit", "대중교통"),
    FOOT("foot", "도보"),
    BICYCLE("bicycle", "자전거"),
}

/*
 * Tags each destination's origin; its name prefixes every selectionKey.
 */
package com.synovia.callpointer.ui.home

enum class DestinationSourceType {
    DB_PLACE,
    KAKAO_SEARCH,
    MAP_POINT
}

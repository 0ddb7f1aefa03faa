/*
 * Turns a SearchPlaceDto into a KakaoSearchPlace, or null when the record has no usable id, name
 * or coordinates; the other text fields are trimmed and become empty strings when null.
 */
@file:JvmName("SearchPlaceDtoKt")

package com.synovia.callpointer.data.remote.search.dto

import com.synovia.callpointer.domain.model.KakaoSearchPlace

fun SearchPlaceDto.toDomainOrNull(): KakaoSearchPlace? {
    // A blank id such as "  " trims to "", which fails the check, so the whole record is dropped.
    val id = id?.trim().takeIf { !it.isNullOrEmpty() } ?: return null
    val name = name?.trim().takeIf { !it.isNullOrEmpty() } ?: return null
    // NaN, infinities and values out of range return null; for example, a latitude of 91.0 fails
    // the -90..90 check.
    val lat = latitude?.takeIf { it.isFinite() && it in -90.0..90.0 } ?: return null
    val lng = longitude?.takeIf { it.isFinite() && it in -180.0..180.0 } ?: return null

    return KakaoSearchPlace(
        id = id,
        name = name,
        categoryName = categoryName?.trim().orEmpty(),
        address = address?.trim().orEmpty(),
        roadAddress = roadAddress?.trim().orEmpty(),
        latitude = lat,
        longitude = lng,
        phone = phone?.trim().orEmpty(),
        placeUrl = placeUrl?.trim().orEmpty()
    )
}

/*
 * Converts stored places, search results and tapped map coordinates into one DestinationSelection,
 * tagged with its source, which toRouteDestination then reduces to name and coordinates.
 */
@file:JvmName("DestinationSelectionKt")

package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.KakaoSearchPlace
import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.model.displayAddress
import com.synovia.callpointer.domain.model.displayCategoryName
import com.synovia.callpointer.domain.model.primaryAddress
import java.util.Locale

fun Place.toDestinationSelection(): DestinationSelection =
    DestinationSelection(
        sourceType = DestinationSourceType.DB_PLACE,
        id = id.toString(),
        name = name,
        categoryLabel = when (type) {
            // The when has no else branch, so a new PlaceType constant must get a label here.
            PlaceType.CALL_ZONE -> "대리콜지"
            PlaceType.DELIVERY -> "탁송처"
            PlaceType.RESTROOM -> "화장실"
            // A null or whitespace-only customTypeName trims to empty and falls back to the fixed
            // default label.
            PlaceType.CUSTOM -> customTypeName?.trim().orEmpty().ifEmpty { "기타" }
        },
        address = displayAddress,
        latitude = latitude,
        longitude = longitude
    )

fun KakaoSearchPlace.toDestinationSelection(): DestinationSelection =
    DestinationSelection(
        sourceType = DestinationSourceType.KAKAO_SEARCH,
        id = id,
        name = name,
        categoryLabel = displayCategoryName,
        address = primaryAddress,
        latitude = latitude,
        longitude = longitude
    )

/**
 * With a null id, selectionKey uses seven-decimal coordinates while the address shows five;
 * Locale.US keeps a dot separator, so 37.5665 shows as 37.56650.
 */
fun mapPointDestination(
    latitude: Double,
    longitude: Double
): DestinationSelection =
    DestinationSelection(
        sourceType = DestinationSourceType.MAP_POINT,
        id = null,
        name = "선택한 위치",
        categoryLabel = "지도 지정 위치",
        address = String.format(Locale.US, "좌표 %.5f / %.5f", latitude, longitude),
        latitude = latitude,
        longitude = longitude
    )

/**
 * Source, id, category and address are dropped here.
 */
fun DestinationSelection.toRouteDestination(): RouteDestination =
    RouteDestination(
        name = name,
        latitude = latitude,
        longitude = longitude
    )

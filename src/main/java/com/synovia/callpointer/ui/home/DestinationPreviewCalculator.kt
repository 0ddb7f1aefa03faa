/*
 * Works out which places lie within a radius of a destination. calculate keeps the active places
 * that have valid coordinates, measures each one with distanceMeters, and returns Empty when none
 * fall inside the radius, or Success with counts per type. The object holds no state apart from
 * the Earth radius constant.
 */
package com.synovia.callpointer.ui.home

import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.PlaceType
import com.synovia.callpointer.domain.model.hasValidCoordinate
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object DestinationPreviewCalculator {
    /**
     * Mean Earth radius; every returned distance scales linearly with it.
     */
    private const val EARTH_RADIUS_METERS = 6_371_000.0

    fun calculate(
        destinationLatitude: Double,
        destinationLongitude: Double,
        places: List<Place>,
        radiusMeters: Double = DestinationPreviewConfig.RADIUS_METERS,
    ): DestinationPreviewUiState {
        // A negative radius would make every distance check fail and always yield Empty, so it
        // throws IllegalArgumentException instead; zero keeps only places exactly at the
        // destination.
        require(radiusMeters >= 0.0) { "radiusMeters must not be negative." }

        // The cheap validity checks run before the trigonometry, so inactive places and places
        // with invalid coordinates never reach distanceMeters; the bound is inclusive, so a place
        // exactly radiusMeters away counts.
        val nearbyPlaces = places.asSequence()
            .filter { place -> place.isActive && place.hasValidCoordinate() }
            .filter { place ->
                distanceMeters(
                    latitude1 = destinationLatitude,
                    longitude1 = destinationLongitude,
                    latitude2 = place.latitude,
                    longitude2 = place.longitude,
                ) <= radiusMeters
            }
            .toList()

        if (nearbyPlaces.isEmpty()) {
            return DestinationPreviewUiState.Empty
        }

        return DestinationPreviewUiState.Success(
            DestinationPreviewSummary(
                nearbyPlaces = nearbyPlaces,
                callZoneCount = nearbyPlaces.count { place -> place.type == PlaceType.CALL_ZONE },
                deliveryCount = nearbyPlaces.count { place -> place.type == PlaceType.DELIVERY },
                restroomCount = nearbyPlaces.count { place -> place.type == PlaceType.RESTROOM },
                customCount = nearbyPlaces.count { place -> place.type == PlaceType.CUSTOM },
                popularCallZoneCount = nearbyPlaces.count { place ->
                    place.type == PlaceType.CALL_ZONE && place.isPopular
                },
            ),
        )
    }

    /** Great-circle distance between two coordinates (haversine formula). */
    fun distanceMeters(
        latitude1: Double,
        longitude1: Double,
        latitude2: Double,
        longitude2: Double,
    ): Double {
        val deltaLatitude = Math.toRadians(latitude2 - latitude1)
        val deltaLongitude = Math.toRadians(longitude2 - longitude1)
        val latitude1Rad = Math.toRadians(latitude1)
        val latitude2Rad = Math.toRadians(latitude2)

        val a = sin(deltaLatitude / 2.0) * sin(deltaLatitude / 2.0) +
            cos(latitude1Rad) * cos(latitude2Rad) *
            (sin(deltaLongitude / 2.0) * sin(deltaLongitude / 2.0))
        // Example: points 0.01 degrees of latitude apart give c of about 0.000175 rad, and
        // multiplying by 6,371,000 m gives about 1,112 m, inside the default 2,000 m radius.
        val c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a))

        return EARTH_RADIUS_METERS * c
    }
}

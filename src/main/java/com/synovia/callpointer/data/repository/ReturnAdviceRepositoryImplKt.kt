/*
 * Maps between the return-advice screen models and the AI advice API DTOs in both directions.
 * toRequestDto copies the current position, time and home destination and adds the nearby place
 * counts as a nested summary. toStrategyResult checks the reply and builds a ReturnStrategyResult
 * that carries only the availability flags and the advice text.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.remote.ai.ReturnAdviceDestinationDto
import com.synovia.callpointer.data.remote.ai.ReturnAdviceNearbySummaryDto
import com.synovia.callpointer.data.remote.ai.ReturnAdviceRequestDto
import com.synovia.callpointer.data.remote.ai.ReturnAdviceResponseDto
import com.synovia.callpointer.domain.repository.ReturnAdviceException
import com.synovia.callpointer.ui.home.ReturnDataAvailability
import com.synovia.callpointer.ui.home.ReturnNearbySummary
import com.synovia.callpointer.ui.home.ReturnRouteRequest
import com.synovia.callpointer.ui.home.ReturnStrategyResult

/**
 * Copies each field without converting it. Coordinates, epoch millis and the five counts go out
 * exactly as held.
 */
fun ReturnRouteRequest.toRequestDto(summary: ReturnNearbySummary) = ReturnAdviceRequestDto(
    currentLatitude = currentLatitude,
    currentLongitude = currentLongitude,
    currentTimeEpochMillis = currentTimeEpochMillis,
    destination = ReturnAdviceDestinationDto(
        name = homeDestination.name,
        latitude = homeDestination.latitude,
        longitude = homeDestination.longitude
    ),
    nearbySummary = ReturnAdviceNearbySummaryDto(
        callZoneCount = summary.callZoneCount,
        deliveryCount = summary.deliveryCount,
        restroomCount = summary.restroomCount,
        customCount = summary.customCount,
        popularCallZoneCount = summary.popularCallZoneCount
    )
)

/**
 * Throws ReturnAdviceException when success is false, advice is null or blank, or dataAvailability
 * is null. strategies is always empty, and the advice, trimmed, is the aiExplanation.
 */
fun ReturnAdviceResponseDto.toStrategyResult():
    ReturnStrategyResult {
    // Copied to a local val so that, after the isNullOrBlank check, it smart-casts to a non-null
    // String for trim below.
    val adviceValue = advice
    // A reply with success false and a blank advice both give the same message, so the caller
    // cannot tell them apart.
    if (!success || adviceValue.isNullOrBlank()) {
        throw ReturnAdviceException("AI 조언을 불러오지 못했습니다.")
    }
    val availability = dataAvailability
        ?: throw ReturnAdviceException("AI 조언을 불러오지 못했습니다.")

    // Each of the five availability flags is copied by name from the DTO into the UI model.
    return ReturnStrategyResult(
        strategies = emptyList(),
        dataAvailability = ReturnDataAvailability(
            route = availability.route,
            transit = availability.transit,
            tripStats = availability.tripStats,
            places = availability.places,
            llm = availability.llm
        ),
        aiExplanation = adviceValue.trim()
    )
}

/*
 * Immutable snapshot of one call shown in the signal overlay: its route, its price and estimated
 * minutes, the won-per-minute rate, and the chosen signal level and evaluation mode.
 */
package com.synovia.callpointer.signal

/**
 * Nullable price, minutes and rate let a call be built without those values; every field after
 * evaluationMode has a default, so callers may leave it out.
 */
data class SignalOverlayDetails(
    val departure: String,
    val destination: String,
    val priceWon: Int?,
    val estimatedMinutes: Int?,
    val wonPerMinute: Double?,
    val signalLevel: SignalLevel,
    val evaluationMode: EvaluationMode,
    val pickupDistanceKm: Double? = null,
    val pickupDistanceIsStraightLine: Boolean = false,
    val destinationCoordinate: DestinationCoordinate? = null,
    val detectedAt: Long = 0L,
    val displayedUnit: String? = null,
    val amountBasis: SignalAmountBasis = SignalAmountBasis.UNKNOWN,
    val driveTimeSource: DriveTimeSource = DriveTimeSource.UNKNOWN,
    val rateBasisLabel: String = "표시금액 기준",
)

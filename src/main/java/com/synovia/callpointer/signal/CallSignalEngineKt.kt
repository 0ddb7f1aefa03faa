/*
 * Turns an evaluation into the overlay payload: a capped alert text, a details record, and a
 * fingerprint taken from the candidate alone.
 */
@file:JvmName("CallSignalEngineKt")

package com.synovia.callpointer.signal

fun CallSignalEvaluation.toOverlayPayload(): CallOverlayPayload {
    val candidate = this.candidate
    val priceLine = signalAmountLabel(candidate)
    // Only FULL evaluations show time and rate; minuteRateText drops the fraction, so 749.9 shows
    // as 749.
    val speedLine = if (evaluationMode == EvaluationMode.FULL) {
        "${timeLabel(driveTimeSource(candidate), driveMinutes(candidate))} / 약 ${minuteRateText}원·분"
    } else {
        "부분 평가 · 분당단가 미계산"
    }
    // Departure and destination are cut to 70 characters each, and the whole text to 600.
    val alertText = buildString {
        append(priceLine)
        appendLine()
        append(candidate.departure.take(70))
        append(" → ")
        append(candidate.destination.take(70))
        appendLine()
        append(speedLine)
        appendLine()
        append(summaryText)
    }.take(600)
    // estimatedMinutes comes from driveMinutes only, without the fallback evaluate uses, so it can
    // be null even in a FULL result.
    val details = SignalOverlayDetails(
        departure = candidate.departure,
        destination = candidate.destination,
        priceWon = candidate.priceWon,
        estimatedMinutes = driveMinutes(candidate),
        wonPerMinute = metrics.wonPerMinute,
        signalLevel = signalLevel,
        evaluationMode = evaluationMode,
        pickupDistanceKm = candidate.distanceKm?.takeIf {
            // Pickup distance is passed on only when its type is PICKUP_DISTANCE and it is finite
            // and non-negative.
            candidate.distanceType == DistanceType.PICKUP_DISTANCE &&
                it.isFinite() && it >= 0
        },
        pickupDistanceIsStraightLine = candidate.pickupDistanceIsStraightLine,
        destinationCoordinate = candidate.destinationCoordinate,
        detectedAt = candidate.detectedAt,
        displayedUnit = candidate.displayedUnit,
        amountBasis = candidate.amountBasis,
        driveTimeSource = driveTimeSource(candidate),
        rateBasisLabel = CallRatePolicy.evaluate(
            candidate, driveMinutes(candidate), driveTimeSource(candidate).name
        ).basisLabel,
    )
    val fingerprint = overlayFingerprint(candidate)
    return CallOverlayPayload(
        sourceApp = candidate.sourceApp.name,
        summaryText = alertText,
        signal = details,
        fingerprint = fingerprint,
    )
}

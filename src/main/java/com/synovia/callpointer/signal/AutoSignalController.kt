package com.synovia.callpointer.signal

import com.synovia.callpointer.signal.parsing.CallTextNormalizer
import java.security.MessageDigest

/**
 * A detection time later than now also counts as stale. With the default 15,000 ms, a candidate
 * detected at 1,000 and checked at 16,001 is stale.
 */
internal fun CallCandidate.isStale(wallNow: Long, maxAgeMs: Long = AutoOverlayConfig().candidateMaxAgeMs): Boolean =
    detectedAt > wallNow || wallNow - detectedAt > maxAgeMs

internal fun CallCandidate.overlayFingerprint(): String {
    // Variant tags appear only for their own app, and LOGI adds one only for D2 or D3.
    val baseParts = listOfNotNull(
        if (sourceApp == SupportedCallApp.CALLMANER) "callmanerVariant=${callmanerVariant.name}" else null,
        if (sourceApp == SupportedCallApp.ICON) "iconVariant=${iconVariant.wireValue}" else null,
        if (sourceApp == SupportedCallApp.LOGI && logiVariant in setOf(LogiVariant.D2, LogiVariant.D3)) "logiVariant=${logiVariant.name}" else null,
        sourceApp.name,
        CallTextNormalizer.normalize(departure),
        CallTextNormalizer.normalize(destination),
        priceWon.toString(),
        estimatedMinutes.toString(),
        sourceType.name,
        distanceKm.toString(),
        paymentType.name,
    )

    // Append optional fields only when present.
    val optionalParts = listOfNotNull(
        displayedUnit?.let { "displayedUnit=$it" },
        amountBasis.takeIf { it != SignalAmountBasis.UNKNOWN }?.let { "amountBasis=$it" },
        displayedAmount?.let { "displayedAmount=$it" },
        callType?.let { "callType=$it" },
        distanceType.takeIf { it != DistanceType.UNKNOWN }?.let { "distanceType=$it" },
        if (pickupDistanceIsStraightLine) "pickupStraight=true" else null,
        destinationCoordinate?.let { "destinationCoordinate=$it" },
    )
    val fields = baseParts + optionalParts

    val digest = MessageDigest.getInstance("SHA-256")
    // Length-prefix each field so different splits cannot produce the same input.
    val input = fields.joinToString("") { "${it.length}:$it" }
    // Each byte becomes two lowercase hex digits, giving a 64-character fingerprint.
    return digest.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

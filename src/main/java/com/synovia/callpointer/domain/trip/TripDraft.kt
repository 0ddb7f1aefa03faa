/*
 * Immutable record of one trip's fields, pairing required departure and destination text with
 * optional resolved points, timestamps and identifiers.
 */
package com.synovia.callpointer.domain.trip

/**
 * Type and payment default to UNKNOWN, and every other field with a default is null, so only the
 * request id, platform, both place texts and amounts must be passed.
 */
data class TripDraft(
    val clientRequestId: String,
    val platform: TripPlatform,
    val sourceCallId: String? = null,
    val type: TripType = TripType.UNKNOWN,
    val departureText: String,
    val destinationText: String,
    val departure: TripPoint? = null,
    val destination: TripPoint? = null,
    val amounts: TripAmounts,
    val payment: TripPayment = TripPayment.UNKNOWN,
    val companyId: Long? = null,
    val assignedAt: Long? = null,
    val startedAt: Long? = null,
    val completedAt: Long? = null,
    val sourceFingerprint: String? = null,
)

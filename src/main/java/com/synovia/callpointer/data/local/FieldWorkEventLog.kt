/*
 * Holds one logged field-work event as an immutable value, pairing required identity, source, type
 * and timing fields with optional call, amount, distance, company and window details.
 */
package com.synovia.callpointer.data.local

/**
 * Only id, eventId, sourceApp, eventType, observedAt and createdAt have no default, so every
 * caller must pass them. The four variant and call-type strings default to "UNKNOWN" instead of
 * null, and the two flags default to false. Because several defaulted parameters come before
 * required ones, callers need named arguments. Equality and copy use every constructor property.
 */
data class FieldWorkEventLog(
    val routeTimeJson: String? = null,
    val iconVariant: String = "UNKNOWN",
    val callmanerVariant: String = "UNKNOWN",
    val logiVariant: String = "UNKNOWN",
    val callType: String = "UNKNOWN",
    val id: String,
    val eventId: String,
    val sessionId: String? = null,
    val sourceApp: String,
    val eventType: String,
    val observedAt: Long,
    val anonymizedCallRef: String? = null,
    val sourceType: String? = null,
    val confidence: String? = null,
    val signalLevel: String? = null,
    val evaluationMode: String? = null,
    val displayedAmount: Long? = null,
    val displayedUnit: String? = null,
    val amountBasis: String? = null,
    val estimatedDriveMinutes: Int? = null,
    val wonPerMinute: Double? = null,
    val pickupDistanceKm: Double? = null,
    val distanceType: String? = null,
    val destinationContextStatus: String? = null,
    val callZoneCount: Int? = null,
    val deliveryCount: Int? = null,
    val gross: Long? = null,
    val fee: Long? = null,
    val net: Long? = null,
    val paymentType: String? = null,
    val companyId: Long? = null,
    val companyMatched: Boolean = false,
    val multiWindow: Boolean = false,
    val visibleSupportedWindowCount: Int? = null,
    val activeSupportedApps: String? = null,
    val createdAt: Long,
    val serverTripId: Long? = null,
    val firstSeenAt: Long? = null,
    val signalReasons: String? = null,
    val contextFailureReason: String? = null,
    val completedAt: Long? = null
)

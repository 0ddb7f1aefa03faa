/*
 * Immutable record of one Logi call, with its amounts, parties, timestamps and optional resolved
 * points. variant defaults to D1.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.synovia.callpointer.domain.trip.TripPoint

data class LogiSession(val key: String, val order: String? = null,
    val mode: TripOverlayMode, val departure: String, val destination: String,
    val gross: Long?, val fee: Long?, val company: String, val phone: String,
    val observedAt: Long, val assignedAt: Long? = null, val completedAt: Long? = null,
    val evidence: String? = null, val window: Int = -1, val promotedFrom: String? = null,
    val isTest: Boolean = false,
    val departurePoint: TripPoint? = null, val destinationPoint: TripPoint? = null,
    val variant: String = LogiVariant.D1.name) {
    /**
     * Null when either amount is missing or the fee exceeds gross. For example, 10000 minus 3000
     * gives 7000.
     */
    val net: Long? get() = if (gross != null && fee != null && fee <= gross) gross - fee else null
}

/*
 * Decides whether an ASSIGNED session that has an order id continues an earlier DISCOVERY session
 * that had none. The later session must name the earlier one's key as promotedFrom and be observed
 * at most 30,000 after it; a negative gap fails. Departure, destination, company and a non-null
 * gross amount must all match after whitespace normalisation.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.trip.TripOverlayMode

internal object LogiContinuityPolicy {
    const val EVIDENCE = "SAME_ROUTE|SAME_AMOUNT|SAME_COMPANY|WITHIN_30_SECONDS|ORDER_ID_CONFIRMED"

    fun confirms(before: LogiSession?, after: LogiSession?): Boolean {
        if (
            before?.mode != TripOverlayMode.DISCOVERY ||
            before.order != null ||
            after?.mode != TripOverlayMode.ASSIGNED ||
            after.order.isNullOrBlank() ||
            after.promotedFrom != before.key
        ) return false
        val elapsed = after.observedAt - before.observedAt
        if (elapsed !in 0..30_000) return false
        if (
            before.departure.isBlank() ||
            before.destination.isBlank() ||
            before.company.isBlank() ||
            before.gross == null ||
            before.gross != after.gross
        ) return false
        // Text from "금액:" onward is cut from the later departure only, so "A역 금액:1000" compares as
        // "A역".
        return normalized(before.departure) == normalized(after.departure.substringBefore("금액:")) &&
            normalized(before.destination) == normalized(after.destination) &&
            normalized(before.company) == normalized(after.company)
    }

    private fun normalized(text: String) = text.trim().replace(Regex("\\s+"), " ")
}

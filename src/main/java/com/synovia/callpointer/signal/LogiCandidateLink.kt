/*
 * Links tracked LOGI sessions to the ledger. candidate turns a non-test session in an assigned,
 * completion-pending or completed mode, with an order and an assignment time, into an
 * AssignmentCandidate keyed by a hash of the order. For any other session it returns null.
 * validate checks a completion request against its saved trip and ledger entry. Every check there
 * uses require, so a mismatch surfaces as IllegalArgumentException rather than as a return value.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.data.remote.company.LogiCompletionRequest
import com.synovia.callpointer.data.remote.company.SavedLogiTrip
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateAmountMeaning
import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.trip.TripOverlayMode

internal object LogiCandidateLink {
    fun candidate(owner: String, pkg: String, s: LogiSession): AssignmentCandidate? = if (
        s.order != null && s.assignedAt != null && !s.isTest &&
        s.mode in setOf(TripOverlayMode.ASSIGNED, TripOverlayMode.COMPLETION_PENDING, TripOverlayMode.COMPLETED)
    ) {
        val packageVariant = LogiVariant.fromPackage(pkg).name
        // A package whose variant name differs from the session's variant throws
        // IllegalArgumentException instead of producing null.
        require(packageVariant == s.variant)
        AssignmentCandidate(
            owner = owner,
            identityKey = "order:${AssignmentCandidateParser.hash(s.order)}",
            identityStrength = "APK_ORDER_HASH",
            sourceApp = LedgerSourceApp.LOGI,
            packageName = pkg,
            variant = s.variant,
            firstSeen = s.assignedAt,
            lastSeen = s.observedAt,
            departure = CandidateAddressSummary.persistent(s.departure),
            destination = CandidateAddressSummary.persistent(s.destination),
            amount = s.gross,
            unit = "원",
            meaning = CandidateAmountMeaning.GROSS,
            payment = CandidatePayment.UNKNOWN,
            rule = "LOGI_LIFECYCLE",
            rawDepartureObserved = s.departure.isNotBlank(),
            rawDestinationObserved = s.destination.isNotBlank()
        )
    } else null

    fun validate(request: LogiCompletionRequest, trip: SavedLogiTrip, entry: LedgerEntry) {
        require(!request.isTest && !trip.isTest)
        require(trip.sourceApp == "LOGI" && trip.sourceCallId == request.sourceCallId)
        // A trip with no recorded variant counts as D1. The entry variant, by contrast, goes
        // through compatibleVariant below.
        require((trip.variant ?: "D1") == request.variant)
        val valid = entry.valid() &&
            entry.tripId == trip.id &&
            entry.sourceApp == LedgerSourceApp.LOGI &&
            compatibleVariant(request.variant, entry.variant) &&
            entry.entrySource == LedgerEntrySource.AUTO_DETECTED
        require(valid)
    }

    // A D1 request also accepts entries whose variant was recorded as unknown.
    fun compatibleVariant(expected: String, actual: String) = expected == actual ||
        (expected == "D1" && actual == "UNKNOWN")
}

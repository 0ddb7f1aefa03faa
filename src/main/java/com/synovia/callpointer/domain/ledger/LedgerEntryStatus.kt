/*
 * Lists ledger entry states, where isConfirmed accepts both confirmed states.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerEntryStatus {
    DETECTED,
    CONFIRMED,
    MANUAL_DRAFT,
    MANUAL_CONFIRMED,
    VOIDED;

    val isConfirmed: Boolean
        get() = this == CONFIRMED || this == MANUAL_CONFIRMED
}

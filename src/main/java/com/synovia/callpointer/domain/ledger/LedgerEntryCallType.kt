/*
 * Enumerates the kinds of call a ledger entry may record, including UNKNOWN.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerEntryCallType {
    DRIVER,
    DELIVERY,
    UNKNOWN
}

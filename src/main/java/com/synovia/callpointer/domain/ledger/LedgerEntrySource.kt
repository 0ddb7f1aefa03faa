/*
 * Marks whether a ledger entry was detected automatically or entered manually.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerEntrySource {
    AUTO_DETECTED,
    MANUAL
}

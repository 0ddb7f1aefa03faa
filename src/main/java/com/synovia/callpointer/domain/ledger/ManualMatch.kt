/*
 * Possible outcomes when a manual ledger save is checked against what was stored.
 */
package com.synovia.callpointer.domain.ledger

enum class ManualMatch {
    MATCH,
    DIFFERENT,
    UNVERIFIABLE,
}

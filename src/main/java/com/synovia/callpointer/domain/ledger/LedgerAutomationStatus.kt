/*
 * Three automation levels that LedgerAutomationPolicy assigns to each source app and variant pair.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerAutomationStatus {
    AUTO_READY,
    TRACE_ONLY,
    MANUAL_ONLY,
}

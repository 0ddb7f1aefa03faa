/*
 * Reporting periods, each with a Korean display label.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerPeriod(val label: String) {
    DAILY("일일"), WEEKLY("주간"), MONTHLY("월간")
}

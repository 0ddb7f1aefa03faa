/*
 * Goal progress snapshot whose percent is null when some confirmed gross is unknown.
 */
package com.synovia.callpointer.domain.ledger

internal data class LedgerGoalProgress(
    val confirmedGross: Long,
    val target: Long,
    val percent: Double?,
    val confirmedCount: Int,
    val grossKnownCount: Int
) {
    val hasUnknownGross: Boolean get() = grossKnownCount < confirmedCount
}

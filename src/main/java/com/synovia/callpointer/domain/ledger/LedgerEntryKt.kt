/*
 * Checks that a day's totals agree with their known counts: each confirmed amount must be null
 * exactly when its count is zero, and otherwise non-negative.
 */
@file:JvmName("LedgerEntryKt")

package com.synovia.callpointer.domain.ledger

private fun isKnownAmountValid(amount: Long?, knownCount: Int): Boolean =
    if (knownCount == 0) amount == null else amount != null && amount >= 0L

fun LedgerDayTotals.aggregateValid(): Boolean =
    isKnownAmountValid(confirmedDisplayedAmount, displayedKnownCount)
        && isKnownAmountValid(confirmedGrossAmount, grossKnownCount)
        && isKnownAmountValid(confirmedFeeAmount, feeKnownCount)
        && isKnownAmountValid(confirmedNetAmount, netKnownCount)

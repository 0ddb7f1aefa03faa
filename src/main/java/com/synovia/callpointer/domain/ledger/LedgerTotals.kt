/*
 * Holds one set of ledger totals: revenue, fee and net as Long amounts, plus a call count.
 */
package com.synovia.callpointer.domain.ledger

data class LedgerTotals(val revenue: Long, val fee: Long, val net: Long, val calls: Int)

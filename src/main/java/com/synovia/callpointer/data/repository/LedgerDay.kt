package com.synovia.callpointer.data.repository

import com.synovia.callpointer.domain.ledger.LedgerDayTotals
import com.synovia.callpointer.domain.ledger.LedgerEntry

/** 한 일자에 속하는 원장 항목과 그 항목들이 누적한 합계. */
data class LedgerDay(
    val date: String,
    val entries: List<LedgerEntry>,
    val totals: LedgerDayTotals,
)

package com.synovia.callpointer.signal

import java.util.Locale

fun CallCandidate.signalAmountLabel(): String {
    // A missing priceWon returns the placeholder label instead of formatting.
    val amount = priceWon
        ?.let {
            // Korean grouping, e.g. 12000 with no unit gives "12,000원".
            String.format(
                Locale.KOREA,
                "%,d%s",
                it,
                displayedUnit ?: "원",
            )
        }
        ?: return "금액 미확인"
    val basis = if (amountBasis == SignalAmountBasis.AFTER_FEE) " · 차감 후" else ""
    return "$amount$basis"
}

package com.synovia.callpointer.signal

/**
 * Evaluation policy that is deliberately separate from signal appearance.
 *
 * Amounts from [deductionPackages] are evaluated after a 20% fee assumption when the fare
 * field is proven. Other packages are left undeducted unless the source already says the
 * amount is after fee. Every result carries the applied policy.
 */
object CallRatePolicy {
    val deductionPackages = setOf(
        "com.logisoft.Logi4",
        "com.logisoft.Logi5",
        "com.logisoft.Logi6",
        "com.callmanerdriver2sharp1",
        "com.callmanerdriver2sharp2",
        "com.idriver",
        "com.idriverB",
        "com.idriverC",
    )

    fun evaluate(
        c: CallCandidate,
        minutes: Int?,
        source: String,
        config: SignalRuleConfig = SignalRuleConfig(),
    ): CallRateResult {
        // Non-positive amounts and units other than won are dropped, so evaluation and rate also
        // become null.
        val price = c.priceWon?.takeIf { it > 0 }
            ?.takeIf { c.displayedUnit == null || c.displayedUnit == "원" || c.displayedUnit == "KRW" }
        val packageName = c.windowKey?.packageName
        val provenFareField = c.amountBasis == SignalAmountBasis.GROSS || c.fareFieldVerified
        val policy = when {
            // Checked first so an amount already after fee is never deducted again, even from a
            // listed package.
            c.amountBasis == SignalAmountBasis.AFTER_FEE -> "ALREADY_AFTER_FEE"
            packageName in deductionPackages && provenFareField -> "ASSUMED_20_PERCENT"
            else -> "DISPLAYED"
        }
        val evaluatedFare = price?.let {
            // Widened to Long before multiplying; 30000 won evaluates to 24000.0.
            if (policy == "ASSUMED_20_PERCENT") it.toLong() * 80L / 100.0 else it.toDouble()
        }
        // Zero, negative or UNKNOWN-sourced minutes give no rate instead of dividing by zero.
        val effectiveMinutes = minutes?.takeIf { it > 0 }?.takeIf { source != "UNKNOWN" }
        // Won per minute: 24000.0 over 30 minutes is 800.0.
        val rate = evaluatedFare?.let { fare ->
            effectiveMinutes?.let { fare / it }
        }
        return CallRateResult(
            callRef = c.overlayFingerprint(),
            displayedWon = price,
            evaluationWon = evaluatedFare,
            minutes = effectiveMinutes,
            timeSource = source,
            policy = policy,
            rate = rate,
            level = CallSignalEngine(config).levelForRate(rate),
        )
    }
}

/*
 * Rates a call by won earned per driving minute. evaluate cleans price, minutes and distance, and
 * returns an unscored partial result at the first missing or unverified input. Otherwise it
 * derives a rate, levels it with levelForRate and scales it to 0–100. Reason order matters, since
 * summaryText reads only the first code.
 */
package com.synovia.callpointer.signal

import kotlin.math.roundToInt

class CallSignalEngine(
    private val config: SignalRuleConfig = SignalRuleConfig(),
) {
    /**
     * Thresholds are tested from good downward, so a rate meeting both gets GOOD; null, NaN,
     * infinite, zero or negative rates give UNKNOWN.
     */
    fun levelForRate(rate: Double?): SignalLevel = when {
        rate == null || !rate.isFinite() || rate <= 0 -> SignalLevel.UNKNOWN
        rate >= config.goodWonPerMinute -> SignalLevel.GOOD
        rate >= config.normalWonPerMinute -> SignalLevel.NORMAL
        else -> SignalLevel.BAD
    }

    fun evaluate(candidate: CallCandidate): CallSignalEvaluation {
        val price = candidate.priceWon?.takeIf { it > 0 }
        // Minutes from driveMinutes win over estimatedMinutes; zero or negative values count as
        // missing.
        val minutes = (driveMinutes(candidate) ?: candidate.estimatedMinutes)?.takeIf { it > 0 }
        // Distance is only reported in metrics and never affects level or score.
        val distance = candidate.distanceKm?.takeIf { it.isFinite() && it >= 0.0 }

        // Checks run in priority order and only the first failure is reported, e.g. no price plus
        // a blank route yields MISSING_PRICE alone.
        val missing = when {
            price == null -> SignalReason.MISSING_PRICE
            candidate.departure.isBlank() || candidate.destination.isBlank() -> SignalReason.MISSING_ROUTE
            minutes == null -> SignalReason.MISSING_ESTIMATED_MINUTES
            driveTimeSource(candidate) == DriveTimeSource.UNKNOWN -> SignalReason.UNVERIFIED_TIME_SOURCE
            candidate.confidence == ParseConfidence.LOW ||
                candidate.sourceType == CandidateSource.ROOT_FALLBACK -> SignalReason.LOW_CONFIDENCE
            else -> null
        }

        val commonReasons = listOf(
            SignalReason.DESTINATION_LOCATION_UNKNOWN,
            SignalReason.DISTANCE_DISPLAY_ONLY,
        )
        if (missing != null) {
            return CallSignalEvaluation(
                candidate = candidate,
                evaluationMode = EvaluationMode.PARTIAL,
                totalScore = null,
                signalLevel = SignalLevel.UNKNOWN,
                reasonCodes = listOf(missing, SignalReason.PARTIAL_EVALUATION) + commonReasons,
                metrics = SignalMetrics(wonPerMinute = null, observedDistanceKm = distance),
            )
        }

        // Packages in CallRatePolicy.deductionPackages take the policy's rate, which may be null;
        // others use price over minutes.
        val rate = if (candidate.windowKey?.packageName in CallRatePolicy.deductionPackages) {
            CallRatePolicy.evaluate(
                candidate,
                minutes,
                driveTimeSource(candidate).name,
                config,
            ).rate
        } else {
            // The assertions hold because missing is null only when price and minutes are set;
            // 30000 won over 40 minutes gives 750.
            price!!.toDouble() / minutes!!.toDouble()
        }
        // A null policy rate gives a partial result whose sole reason is MISSING_PRICE, without
        // the common reasons.
        if (rate == null) {
            return CallSignalEvaluation(
                candidate = candidate,
                evaluationMode = EvaluationMode.PARTIAL,
                totalScore = null,
                signalLevel = SignalLevel.UNKNOWN,
                reasonCodes = listOf(SignalReason.MISSING_PRICE),
                metrics = SignalMetrics(wonPerMinute = null, observedDistanceKm = distance),
            )
        }
        val level = levelForRate(rate)
        val rateReason = when (level) {
            SignalLevel.GOOD -> SignalReason.HIGH_WON_PER_MINUTE
            SignalLevel.NORMAL -> SignalReason.NORMAL_WON_PER_MINUTE
            else -> SignalReason.LOW_WON_PER_MINUTE
        }
        // The score is the rate as a percentage of the saturation rate, clamped to 0–100; with
        // saturation 1000, 750 scores 75 and 1500 scores 100.
        val score = (rate / config.scoreSaturationWonPerMinute * 100.0)
            .coerceIn(0.0, 100.0)
            .roundToInt()

        return CallSignalEvaluation(
            candidate = candidate,
            evaluationMode = EvaluationMode.FULL,
            totalScore = score,
            signalLevel = level,
            reasonCodes = listOf(rateReason) + commonReasons,
            metrics = SignalMetrics(wonPerMinute = rate, observedDistanceKm = distance),
        )
    }
}

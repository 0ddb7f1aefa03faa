/*
 * Won-per-minute thresholds for grading a call's signal, validated when the object is constructed.
 */
package com.synovia.callpointer.signal

data class SignalRuleConfig(
    val goodWonPerMinute: Double = 700.0,
    val normalWonPerMinute: Double = 500.0,
    val scoreSaturationWonPerMinute: Double = 1000.0,
) {
    /**
     * Construction throws IllegalArgumentException unless 0 < normal < good <= saturation and all
     * are finite (NaN fails); the defaults 500 < 700 <= 1000 pass.
     */
    init {
        require(normalWonPerMinute.isFinite() && normalWonPerMinute > 0)
        require(goodWonPerMinute.isFinite() && goodWonPerMinute > normalWonPerMinute)
        require(scoreSaturationWonPerMinute.isFinite() && scoreSaturationWonPerMinute >= goodWonPerMinute)
    }
}

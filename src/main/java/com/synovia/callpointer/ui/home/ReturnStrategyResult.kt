/*
 * Holds the ranked strategies, the data-availability flags and an optional AI explanation text.
 */
package com.synovia.callpointer.ui.home

data class ReturnStrategyResult(
    val strategies: List<ReturnStrategy>,
    val dataAvailability: ReturnDataAvailability,
    val aiExplanation: String?
)

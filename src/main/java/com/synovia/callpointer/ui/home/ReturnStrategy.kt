/*
 * One ranked strategy. Its score and its estimated minutes are nullable, so either may be missing.
 */
package com.synovia.callpointer.ui.home

data class ReturnStrategy(
    val rank: Int,
    val type: ReturnStrategyType,
    val score: Double?,
    val estimatedReturnMinutes: Int?,
    val reasonCodes: List<String>
)

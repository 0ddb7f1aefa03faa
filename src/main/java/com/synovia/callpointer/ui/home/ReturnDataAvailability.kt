/*
 * Five flags, stored in each ReturnStrategyResult, marking which data sources were available.
 */
package com.synovia.callpointer.ui.home

data class ReturnDataAvailability(
    val route: Boolean,
    val transit: Boolean,
    val tripStats: Boolean,
    val places: Boolean,
    val llm: Boolean
)

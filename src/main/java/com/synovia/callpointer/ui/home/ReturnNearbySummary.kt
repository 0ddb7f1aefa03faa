/*
 * Immutable counts of nearby items, split into the five categories named by its fields.
 */
package com.synovia.callpointer.ui.home

data class ReturnNearbySummary(
    val callZoneCount: Int,
    val deliveryCount: Int,
    val restroomCount: Int,
    val customCount: Int,
    val popularCallZoneCount: Int
)

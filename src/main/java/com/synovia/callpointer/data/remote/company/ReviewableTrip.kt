/*
 * Carries one trip's route, completion time and test flag; amount, unit and reviewStatus may be
 * null.
 */
package com.synovia.callpointer.data.remote.company

data class ReviewableTrip(
    val id: Long,
    val sourceApp: String,
    val departureText: String,
    val destinationText: String,
    val displayedAmount: Long?,
    val displayedUnit: String?,
    val completedAt: String,
    val isTest: Boolean,
    val reviewStatus: String? = null,
)

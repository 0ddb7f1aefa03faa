/*
 * Decides whether a user may review a trip based on the trip's owner, company binding and
 * completion flags.
 */
package com.synovia.callpointer.domain.trip

data class ReviewEligibility(
    val tripId: Long,
    val ownerId: Long,
    val companyId: Long?,
    val confirmedCompleted: Boolean,
    val voided: Boolean,
    val companyBindingReviewed: Boolean = false
) {
    /**
     * A null or non-positive companyId fails the check.
     */
    fun allows(userId: Long): Boolean =
        tripId > 0L && userId > 0L && ownerId == userId &&
            (companyId?.let { it > 0L } == true) &&
            confirmedCompleted && !voided && companyBindingReviewed
}

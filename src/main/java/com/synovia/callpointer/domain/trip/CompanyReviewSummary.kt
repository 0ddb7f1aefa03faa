/*
 * Review aggregate that checks its own consistency on construction and throws
 * IllegalArgumentException when the check fails.
 */
package com.synovia.callpointer.domain.trip

data class CompanyReviewSummary(
    val averageRating: Double?,
    val reviewCount: Int,
    val latestPublishedReview: String?,
) {
    init {
        require(
            when {
                // Zero reviews need a null rating and a null latest review, while a positive count
                // needs a finite rating within 1.0 to 5.0.
                reviewCount < 0 -> false
                reviewCount == 0 -> averageRating == null && latestPublishedReview == null
                else -> averageRating != null && averageRating.isFinite() && averageRating in 1.0..5.0
            },
        )
    }
}

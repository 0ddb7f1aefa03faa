/*
 * Carries a trip rating and short review, with a check for whether the submission is well formed.
 */
package com.synovia.callpointer.domain.trip

data class ReviewDraft(
    val tripId: Long,
    val rating: Int,
    val shortReview: String,
    val expectedRevision: Int? = null
) {
    /**
     * Length counts code points, so a surrogate-pair emoji counts as one of the 120.
     */
    fun valid(): Boolean =
        tripId > 0L && rating in 1..5 &&
            shortReview.codePointCount(0, shortReview.length) <= 120 &&
            shortReview.none { it == '\n' || it == '\r' || it.isISOControl() } &&
            (expectedRevision == null || expectedRevision > 0)
}

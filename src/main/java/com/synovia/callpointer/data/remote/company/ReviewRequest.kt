/*
 * Sends a rating and short text for a trip, and may include an expected revision.
 */
package com.synovia.callpointer.data.remote.company

data class ReviewRequest(
    val tripId: Long,
    val rating: Int,
    val shortReview: String,
    val expectedRevision: Int? = null,
)

/*
 * Holds a review the caller owns, with its visibility and revision number.
 */
package com.synovia.callpointer.data.remote.company

data class OwnedReview(
    val id: Long,
    val tripId: Long,
    val rating: Int,
    val shortReview: String,
    val visibility: String,
    val revision: Int,
)

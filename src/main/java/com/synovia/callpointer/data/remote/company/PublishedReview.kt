/*
 * Holds a public review with its rating, text, creation time and trip-verified flag.
 */
package com.synovia.callpointer.data.remote.company

data class PublishedReview(
    val id: Long,
    val rating: Int,
    val shortReview: String,
    val createdAt: String,
    val verifiedTrip: Boolean,
)

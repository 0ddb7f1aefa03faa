/*
 * Single reply shape for all CompanyApi calls; nextCursor carries a paging position of the same
 * type the cursor query parameters accept.
 */
package com.synovia.callpointer.data.remote.company

data class CompanyResponse(
    val success: Boolean,
    val companies: List<CompanyRecord> = emptyList(),
    val company: CompanyRecord? = null,
    val reviews: List<PublishedReview> = emptyList(),
    val trips: List<ReviewableTrip> = emptyList(),
    val myReviews: List<OwnedReview> = emptyList(),
    val review: OwnedReview? = null,
    val nextCursor: Long? = null
)

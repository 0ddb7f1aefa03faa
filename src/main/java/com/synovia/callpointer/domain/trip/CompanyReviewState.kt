/*
 * Load state of a company's reviews: not loaded, unavailable, or available with a summary.
 */
package com.synovia.callpointer.domain.trip

sealed interface CompanyReviewState {
    data object NotLoaded : CompanyReviewState

    data object Unavailable : CompanyReviewState

    data class Available(
        val summary: CompanyReviewSummary,
    ) : CompanyReviewState
}

/*
 * Suspending company review contract: search takes a String cursor alongside the query, and save
 * returns a Long.
 */
package com.synovia.callpointer.domain.trip

interface CompanyReviewsRepository {
    suspend fun search(
        query: String,
        cursor: String,
    ): List<Company>

    suspend fun summary(companyId: Long): CompanyReviewSummary

    suspend fun save(draft: ReviewDraft): Long
}

/*
 * Holds one company as the API returns it, with its aliases and review summary.
 */
package com.synovia.callpointer.data.remote.company

import com.synovia.callpointer.domain.trip.CompanyReviewSummary

data class CompanyRecord(val id: Long, val displayName: String, val identityStatus: String, val aliases: List<String> = emptyList(), val summary: CompanyReviewSummary)

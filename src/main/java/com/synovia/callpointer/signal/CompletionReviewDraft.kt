/*
 * Immutable snapshot of one trip-completion review: rating, comment, sent flag and status text,
 * plus optional company and trip ids.
 */
package com.synovia.callpointer.signal

data class CompletionReviewDraft(
    val owner: String,
    val key: String,
    val variant: String,
    val companyName: String,
    val completedAt: Long,
    val companyId: Long? = null,
    val tripId: Long? = null,
    val rating: Int? = null,
    val comment: String = "",
    val sent: Boolean = false,
    val status: String = "별점을 선택해주세요",
)

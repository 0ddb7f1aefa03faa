/*
 * A draft may be sent only when unsent, rated 1 to 5, its comment is at most 120 characters, and
 * both ids are present.
 */
package com.synovia.callpointer.signal

object CompletionReviewPolicy {
    fun eligible(d: CompletionReviewDraft): Boolean =
        !d.sent &&
            d.rating in 1..5 &&
            d.comment.length <= 120 &&
            d.companyId != null &&
            d.tripId != null
}

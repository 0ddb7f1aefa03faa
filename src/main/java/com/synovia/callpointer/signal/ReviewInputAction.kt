/*
 * Forwards one review's rating and comment for a key to the review runtime.
 */
package com.synovia.callpointer.signal

class ReviewInputAction(
    private val runtime: CompletionReviewRuntime,
    private val key: String,
    private val rating: Int?,
    private val comment: String,
) {
    suspend fun run() {
                // Any exception from input is caught and dropped, so callers get no failure
                // signal.
                runCatching {
                    runtime.input(
                        key,
                        rating,
                        comment,
                    )
                }
    }
}

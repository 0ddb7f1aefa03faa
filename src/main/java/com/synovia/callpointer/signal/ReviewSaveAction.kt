/*
 * Stores and saves a review through the runtime, then passes the save's text, or a fixed failure
 * message if either call throws, to the done callback.
 */
package com.synovia.callpointer.signal

class ReviewSaveAction(
    private val service: FloatingOverlayService,
    private val key: String,
    private val done: (String) -> Unit,
    private val runtime: CompletionReviewRuntime,
    private val rating: Int?,
    private val comment: String,
) {
    suspend fun run() {
                val result = runCatching {
                    runtime.input(
                        key,
                        rating,
                        comment,
                    )
                    runtime.save(key)
                }.getOrDefault("평가 입력 보관 실패 · 다시 확인해주세요")
                // The result is dropped if the service has moved on to another review key.
                if (service.reviewKey == key) {
                    done(result)
                }
    }
}

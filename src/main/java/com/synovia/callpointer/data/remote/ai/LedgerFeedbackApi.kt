package com.synovia.callpointer.data.remote.ai

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LedgerFeedbackApi {

    /**
     * One call sends all three periods and returns feedback for each.
     */
    @POST("api/ai/ledger-feedback.php")
    suspend fun feedback(
        @Header("Authorization") authorization: String,
        @Body request: CombinedLedgerRequest
    ): CombinedLedgerResponse
}

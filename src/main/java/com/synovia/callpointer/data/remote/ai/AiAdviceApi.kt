package com.synovia.callpointer.data.remote.ai

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * AI 피드백 API.
 *
 * 인증 토큰은 Authorization 헤더로 전달한다.
 */
interface AiAdviceApi {

    /**
     * The Authorization string is sent verbatim as the header value.
     */
    @POST("api/ai/return-advice.php")
    suspend fun returnAdvice(
        @Header("Authorization") authorization: String,
        @Body request: ReturnAdviceRequestDto
    ): ReturnAdviceResponseDto
}

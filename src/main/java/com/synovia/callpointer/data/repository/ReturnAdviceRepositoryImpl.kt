/*
 * Fetches AI return-route advice and turns any Exception other than coroutine cancellation into a
 * ReturnAdviceException. getAdvice reads the stored token, builds the request with the nearby
 * summary, calls the API and maps the reply through toStrategyResult.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.remote.ai.AiAdviceApi
import com.synovia.callpointer.domain.repository.ReturnAdviceException
import com.synovia.callpointer.domain.repository.ReturnAdviceRepository
import com.synovia.callpointer.ui.home.ReturnNearbySummary
import com.synovia.callpointer.ui.home.ReturnRouteRequest
import com.synovia.callpointer.ui.home.ReturnStrategyResult

import retrofit2.HttpException
import kotlin.coroutines.cancellation.CancellationException

class ReturnAdviceRepositoryImpl(
    private val api: AiAdviceApi,
    private val tokenStorage: TokenStorage
) : ReturnAdviceRepository {
    override suspend fun getAdvice(
        request: ReturnRouteRequest,
        nearbySummary: ReturnNearbySummary
    ): ReturnStrategyResult {
        return try {
            val token = tokenStorage.readToken()
                ?: throw ReturnAdviceException("로그인이 필요합니다.")
            api.returnAdvice(
                authorization = "Bearer $token",
                request = request.toRequestDto(nearbySummary)
            ).toStrategyResult()
        } catch (e: ReturnAdviceException) {
            // Rethrown as is, so the missing-token and reply-validation messages keep their text.
            throw e
        } catch (e: HttpException) {
            // Only 401 and 429 get their own message. A 500, for example, gets the generic one.
            val message = when (e.code()) {
                401 -> "로그인이 만료되었습니다."
                429 -> "잠시 후 다시 시도해주세요."
                else -> "AI 조언을 불러오지 못했습니다."
            }
            throw ReturnAdviceException(message, e)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops. Without this branch, the catch-all
            // below would wrap it.
            throw e
        } catch (e: Exception) {
            throw ReturnAdviceException("AI 조언을 불러오지 못했습니다.", e)
        }
    }
}

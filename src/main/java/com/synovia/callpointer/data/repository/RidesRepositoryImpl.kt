/*
 * Runs ride-post operations against the remote API and turns each result into a domain value or a
 * RideException. Each public method runs inside call. Inside it, the method builds the bearer
 * header from the stored token and sends the request. requireSuccess rejects a response whose
 * success flag is false, and the returned DTO is mapped to the domain model. Cancellation and
 * existing RideExceptions are rethrown first, so the final catch-all never wraps coroutine
 * cancellation. HTTP errors are translated using the server code first, then the status. Any other
 * failure becomes a generic connection message.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.data.remote.rides.RidesApi
import com.synovia.callpointer.data.remote.rides.dto.CloseRideRequestDto
import com.synovia.callpointer.data.remote.rides.dto.ParticipationRequestDto
import com.synovia.callpointer.data.remote.rides.dto.RidePostDto
import com.synovia.callpointer.data.remote.rides.dto.RideResponseDto
import com.synovia.callpointer.data.remote.rides.dto.toDomainOrNull
import com.synovia.callpointer.domain.model.RidePost
import com.synovia.callpointer.domain.model.RidePostType
import com.synovia.callpointer.domain.repository.RideException
import com.synovia.callpointer.domain.repository.RidesRepository
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import retrofit2.HttpException

class RidesRepositoryImpl(
    private val api: RidesApi,
    private val tokenStorage: TokenStorage,
) : RidesRepository {
    override suspend fun list(): List<RidePost> = call {
        api.list(authorization()).requireSuccess().posts.orEmpty().mapNotNull(RidePostDto::toDomainOrNull)
    }

    override suspend fun detail(id: Long): RidePost = call {
        // A missing or unmappable post throws RideException, which call rethrows unchanged.
        api.detail(authorization(), id).requireSuccess().post?.toDomainOrNull()
            ?: throw RideException("게시글 정보를 확인할 수 없습니다.")
    }

    override suspend fun create(
        type: RidePostType,
        message: String,
        phone: String,
        latitude: Double,
        longitude: Double,
        capacity: Int,
    ) = call<Unit> {
        // The response body is only checked for success and then discarded, hence call<Unit>.
        api.create(
            authorization(),
            currentRideRequest(type, message, phone, latitude, longitude, capacity),
        ).requireSuccess()
    }

    override suspend fun close(id: Long) = call<Unit> {
        api.close(authorization(), CloseRideRequestDto(id)).requireSuccess()
    }

    override suspend fun join(postId: Long): RidePost = call {
        api.join(authorization(), ParticipationRequestDto(postId))
            .requireSuccess().post?.toDomainOrNull()
            ?: throw RideException("참여 현황을 확인하지 못했습니다. 다시 확인해주세요.")
    }

    override suspend fun leave(postId: Long): RidePost = call {
        api.leave(authorization(), ParticipationRequestDto(postId))
            .requireSuccess().post?.toDomainOrNull()
            ?: throw RideException("참여 현황을 확인하지 못했습니다. 다시 확인해주세요.")
    }

    override suspend fun delete(id: Long) = call<Unit> {
        // Deletion reuses CloseRideRequestDto, so it sends the same id-only body as close.
        api.delete(authorization(), CloseRideRequestDto(id)).requireSuccess()
    }

    /**
     * The token is read before every request, and a missing token throws before any network call
     * is made.
     */
    private suspend fun authorization(): String =
        "Bearer ${tokenStorage.readToken() ?: throw RideException("로그인이 필요합니다.")}"

    /**
     * Returns the receiver so it can be chained, and prefers the server's own message over the
     * fallback.
     */
    private fun RideResponseDto.requireSuccess(): RideResponseDto =
        apply { if (!success) throw RideException(message ?: "요청을 처리하지 못했습니다.") }

    // Maps server error codes from the error body, then HTTP status, to user-facing messages.
    private suspend fun <T> call(block: suspend () -> T): T =
        try { block() } catch (exception: CancellationException) { throw exception } catch (exception: RideException) { throw exception } catch (exception: HttpException) {
            // runCatching turns an empty, non-JSON or unreadable error body into a null code,
            // leaving the HTTP status to decide.
            val code = runCatching {
                Gson().fromJson(exception.response()?.errorBody()?.string(), RideResponseDto::class.java)?.code
            }.getOrNull()
            // The server code wins over the status. For example, a 403 whose body code is OWN_POST
            // gets the own-post message, not the 403 message.
            val message = when (code) {
                "INVALID_CAPACITY" -> "모집 인원은 2~8명으로 선택해주세요."
                "OWN_POST" -> "본인 글에는 참여할 수 없습니다."
                "ALREADY_JOINED" -> "이미 참여한 게시글입니다."
                "NOT_JOINED" -> "참여 중인 게시글이 아닙니다."
                "RIDE_FULL" -> "모집 인원이 모두 찼습니다."
                "POST_UNAVAILABLE" -> "마감되었거나 만료된 게시글입니다."
                else -> when (exception.code()) {
                    401 -> "로그인이 만료되었습니다."
                    403 -> "본인 글만 변경할 수 있습니다."
                    429 -> "잠시 후 다시 시도해주세요."
                    else -> "함께가기 서버에 연결할 수 없습니다."
                }
            }
            // The HttpException is kept as the cause for logging.
            throw RideException(message, exception)
        } catch (exception: Exception) { throw RideException("함께가기 서버에 연결할 수 없습니다.", exception) }
}

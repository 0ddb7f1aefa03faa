/*
 * Adapts the authentication API to the repository contract: each public method sends one request
 * inside call, then checks the response body with requireSuccess, requireUser or requireSession.
 * HTTP failures, I/O failures, server failure codes and malformed bodies all leave as
 * AuthException, while coroutine cancellation passes through unchanged. A session response must
 * carry a token of at least 40 characters and a user that maps to the domain model. me and logout
 * only prefix the given token as a Bearer header.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.data.remote.auth.AuthApi
import com.synovia.callpointer.data.remote.auth.dto.AuthResponseDto
import com.synovia.callpointer.data.remote.auth.dto.LoginRequestDto
import com.synovia.callpointer.data.remote.auth.dto.SignupRequestDto
import com.synovia.callpointer.data.remote.auth.dto.toDomainOrNull
import com.synovia.callpointer.domain.model.AuthUser
import com.synovia.callpointer.domain.repository.AuthErrorKind
import com.synovia.callpointer.domain.repository.AuthException
import com.synovia.callpointer.domain.repository.AuthRepository
import com.synovia.callpointer.domain.repository.AuthSession

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.HttpException

/**
 * Retrofit DTO 와 도메인 예외를 [AuthRepository] 계약으로 변환한다.
 *
 * 401 로그인 만료, 409 중복 로그인 ID, 네트워크 오류를 사용자에게 안내할 수 있는
 * [AuthException] 으로 정규화한다.
 */
class AuthRepositoryImpl(
    private val authApi: AuthApi,
) : AuthRepository {

    override suspend fun signup(
        loginId: String,
        password: String,
        passwordConfirm: String,
    ): AuthSession = call {
        val response = authApi.signup(
            SignupRequestDto(
                loginId = loginId,
                password = password,
                passwordConfirm = passwordConfirm,
            )
        )
        // The body may still report failure under a successful HTTP status, so requireSession
        // checks success, token and user before a session is returned.
        requireSession(response)
    }

    override suspend fun login(
        loginId: String,
        password: String,
    ): AuthSession = call {
        val response = authApi.login(
            LoginRequestDto(
                loginId = loginId,
                password = password,
            )
        )
        requireSession(response)
    }

    /**
     * me needs only a valid user, and any token in the response is ignored.
     */
    override suspend fun me(token: String): AuthUser = call {
        requireUser(authApi.me(bearer(token)))
    }

    /**
     * The result of call is discarded, so logout returns normally only when the body reports
     * success and throws otherwise.
     */
    override suspend fun logout(token: String) {
        call {
            requireSuccess(authApi.logout(bearer(token)))
        }
    }

    /** 서버 호출을 실행하고 예외를 [AuthException] 으로 통일한다. */
    private suspend fun <T> call(
        block: suspend () -> T,
    ): T =
        try {
            block()
        } catch (error: AuthException) {
            // Exceptions already built by the validators are rethrown as they are; without this
            // branch the final Exception catch would turn them into SERVER errors and lose their
            // kind and message.
            throw error
        } catch (error: HttpException) {
            // Order matters: 401 and 409 are matched before the 4xx range, so 422 becomes
            // INVALID_INPUT, while 500 or 503 fall to SERVER.
            throw when (error.code()) {
                401 -> AuthException(
                    kind = AuthErrorKind.UNAUTHORIZED,
                    message = "로그인이 만료되었습니다.",
                    cause = error,
                )

                409 -> AuthException(
                    kind = AuthErrorKind.DUPLICATE_LOGIN_ID,
                    message = "이미 사용 중인 아이디입니다.",
                    cause = error,
                )

                in 400..499 -> AuthException(
                    kind = AuthErrorKind.INVALID_INPUT,
                    message = "입력 내용을 확인해주세요.",
                    cause = error,
                )

                else -> AuthException(
                    kind = AuthErrorKind.SERVER,
                    message = "서버에 연결할 수 없습니다.",
                    cause = error,
                )
            }
        } catch (error: IOException) {
            throw AuthException(
                kind = AuthErrorKind.NETWORK,
                message = "서버에 연결할 수 없습니다.",
                cause = error,
            )
        } catch (error: CancellationException) {
            // Cancellation must propagate so the coroutine stops; otherwise the Exception branch
            // would report a cancelled call as a server error.
            throw error
        } catch (error: Exception) {
            throw AuthException(
                kind = AuthErrorKind.SERVER,
                message = "서버에 연결할 수 없습니다.",
                cause = error,
            )
        }

    /**
     * 토큰을 포함한 응답을 로그인 세션으로 검증한다.
     *
     * 성공 응답이라도 토큰이 없거나 40자 미만이면 서버 계약 위반으로 처리한다.
     */
    private fun requireSession(dto: AuthResponseDto): AuthSession {
        // Failure codes are classified before the token check, so a rejected login reports its own
        // kind rather than a contract error.
        requireSuccess(dto)
        // A missing token, or one of 39 characters, throws serverContractError.
        val token = dto.token
            ?.takeIf { it.length >= 40 }
            ?: throw serverContractError()
        return AuthSession(
            token = token,
            user = requireUser(dto),
        )
    }

    /** 사용자 성공 응답을 도메인 사용자로 변환한다. */
    private fun requireUser(dto: AuthResponseDto): AuthUser {
        requireSuccess(dto)
        // A missing user, or one the mapper turns into null, becomes a SERVER error with no cause.
        return dto.user?.toDomainOrNull() ?: throw AuthException(
            kind = AuthErrorKind.SERVER,
            message = "사용자 응답이 올바르지 않습니다.",
        )
    }

    /**
     * 서버가 알려 준 실패 코드를 앱의 사용자 메시지 종류로 분류한다.
     *
     * 알 수 없는 코드는 [AuthErrorKind.SERVER] 로 처리하고, 서버 메시지가 없으면 기본 메시지를 쓴다.
     */
    private fun requireSuccess(dto: AuthResponseDto) {
        if (dto.success) return

        // Codes match exactly, so a null, lowercase or unlisted code maps to SERVER; password
        // errors and login ID errors share INVALID_INPUT.
        val kind = when (dto.code) {
            "UNAUTHORIZED" -> AuthErrorKind.UNAUTHORIZED
            "INVALID_CREDENTIALS" -> AuthErrorKind.INVALID_CREDENTIALS
            "PASSWORD_MISMATCH" -> AuthErrorKind.INVALID_INPUT
            "INVALID_PASSWORD" -> AuthErrorKind.INVALID_INPUT
            "DUPLICATE_LOGIN_ID" -> AuthErrorKind.DUPLICATE_LOGIN_ID
            "INVALID_LOGIN_ID" -> AuthErrorKind.INVALID_INPUT
            else -> AuthErrorKind.SERVER
        }

        throw AuthException(
            kind = kind,
            message = dto.message ?: "요청을 처리할 수 없습니다.",
        )
    }

    private fun serverContractError(): AuthException =
        AuthException(
            kind = AuthErrorKind.SERVER,
            message = "로그인 응답이 올바르지 않습니다.",
        )

    /** Bearer 헤더 값을 만든다. */
    private fun bearer(token: String): String = "Bearer $token"

}

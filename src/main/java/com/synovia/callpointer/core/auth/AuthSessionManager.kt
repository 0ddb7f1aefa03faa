package com.synovia.callpointer.core.auth

import com.synovia.callpointer.domain.model.AuthUser
import com.synovia.callpointer.domain.repository.AuthErrorKind
import com.synovia.callpointer.domain.repository.AuthException
import com.synovia.callpointer.domain.repository.AuthRepository
import com.synovia.callpointer.livetest.LiveTestFence

/**
 * Keeps the signed-in session: the token from log-in or sign-up goes to [TokenStorage], and a
 * stored token is checked against the server at start.
 */
class AuthSessionManager(
    private val repository: AuthRepository,
    private val tokenStorage: TokenStorage,
) {
    /** The stored session's user, or null when there is none or the server can't confirm it. */
    suspend fun restoreSession(): AuthUser? {
        val token = tokenStorage.readToken() ?: return null
        return try {
            repository.me(token)
        } catch (error: AuthException) {
            // Only a rejected token is dropped; a failure caused by the live-test fence keeps it.
            if (error.kind == AuthErrorKind.UNAUTHORIZED && !LiveTestFence.preservesSession(error)) {
                tokenStorage.clearToken()
            }
            null
        }
    }

    suspend fun login(loginId: String, password: String): AuthUser {
        val session = repository.login(loginId, password)
        tokenStorage.saveToken(session.token)
        return session.user
    }

    suspend fun signup(loginId: String, password: String, passwordConfirm: String): AuthUser {
        val session = repository.signup(loginId, password, passwordConfirm)
        tokenStorage.saveToken(session.token)
        return session.user
    }

    /** Tells the server, then clears the stored token even when the server call fails. */
    suspend fun logout() {
        val token = tokenStorage.peekToken()
        try {
            if (token != null) repository.logout(token)
        } finally {
            tokenStorage.clearToken()
        }
    }
}

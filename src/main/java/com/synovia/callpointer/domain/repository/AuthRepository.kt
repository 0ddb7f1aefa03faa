/*
 * Suspending authentication contract: signup and login each yield an AuthSession, whose token is
 * what logout and me then take.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.AuthUser

interface AuthRepository {
    suspend fun signup(loginId: String, password: String, passwordConfirm: String): AuthSession

    suspend fun login(loginId: String, password: String): AuthSession

    suspend fun logout(token: String)

    suspend fun me(token: String): AuthUser
}

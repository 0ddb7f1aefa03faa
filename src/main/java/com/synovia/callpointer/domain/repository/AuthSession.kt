/*
 * Result of a signup or login: the session token together with the authenticated user.
 */
package com.synovia.callpointer.domain.repository

import com.synovia.callpointer.domain.model.AuthUser

data class AuthSession(
    val token: String,
    val user: AuthUser,
)

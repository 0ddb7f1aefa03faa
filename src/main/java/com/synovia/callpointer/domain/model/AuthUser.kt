/*
 * Immutable value holding a user's numeric id, login id and role string.
 */
package com.synovia.callpointer.domain.model

data class AuthUser(
    val id: Long,
    val loginId: String,
    val role: String
)

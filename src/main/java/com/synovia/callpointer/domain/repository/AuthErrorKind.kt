/*
 * Categories of authentication failure that an AuthException carries, so callers can branch on the
 * kind.
 */
package com.synovia.callpointer.domain.repository

enum class AuthErrorKind {
    DUPLICATE_LOGIN_ID,
    INVALID_CREDENTIALS,
    INVALID_INPUT,
    UNAUTHORIZED,
    NETWORK,
    SERVER,
}

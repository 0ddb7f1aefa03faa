/*
 * Exception that pairs an AuthErrorKind with a required message and an optional underlying cause.
 */
package com.synovia.callpointer.domain.repository

class AuthException(
    val kind: AuthErrorKind,
    override val message: String,
    cause: Throwable? = null,
) : Exception(message, cause)

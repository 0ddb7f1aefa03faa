/*
 * Exception with a required message and an optional cause, used for ride operations.
 */
package com.synovia.callpointer.domain.repository

class RideException(
    override val message: String,
    cause: Throwable? = null,
) : Exception(message, cause)

/*
 * Exception with a required message and an optional cause, used for return advice failures.
 */
package com.synovia.callpointer.domain.repository

class ReturnAdviceException(
    override val message: String,
    cause: Throwable? = null,
) : Exception(message, cause)

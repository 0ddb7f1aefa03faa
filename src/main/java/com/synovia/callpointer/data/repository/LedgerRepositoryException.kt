/*
 * Carries a LedgerRepositoryError, and its message is the reason's name.
 */
package com.synovia.callpointer.data.repository

class LedgerRepositoryException(
    val reason: LedgerRepositoryError,
    cause: Throwable? = null
) : Exception(reason.name, cause)

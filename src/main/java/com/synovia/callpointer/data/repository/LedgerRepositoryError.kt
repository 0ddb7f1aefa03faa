/*
 * Failure reasons carried by LedgerRepositoryException for ledger repository calls.
 */
package com.synovia.callpointer.data.repository

enum class LedgerRepositoryError { AUTH, CONFLICT, INVALID, NETWORK, FORMAT, SERVER }

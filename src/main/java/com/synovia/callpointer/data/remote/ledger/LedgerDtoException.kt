/*
 * Signals malformed ledger wire data as an IllegalArgumentException.
 */
package com.synovia.callpointer.data.remote.ledger

internal class LedgerDtoException(message: String) : IllegalArgumentException(message)

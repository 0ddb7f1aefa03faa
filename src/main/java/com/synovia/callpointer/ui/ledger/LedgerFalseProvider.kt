/*
 * Holds a private suspending provider that always returns false when invoked.
 */
package com.synovia.callpointer.ui.ledger

private val ledgerFalseProvider: suspend () -> Boolean = { false }

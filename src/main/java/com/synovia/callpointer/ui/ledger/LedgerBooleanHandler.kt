/*
 * Holds a private suspending handler that takes a Boolean and ignores it.
 */
package com.synovia.callpointer.ui.ledger

private val ledgerBooleanHandler: suspend (Boolean) -> Unit = {}

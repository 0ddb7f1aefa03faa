/*
 * Publishes open requests as timestamps, so repeated calls still change the flow's value.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.MutableStateFlow

object LedgerNavigation {
    val requested = MutableStateFlow(0L)
    fun open() { requested.value = System.currentTimeMillis() }
}

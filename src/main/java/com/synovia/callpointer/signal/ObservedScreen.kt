/*
 * Pairs an observed screen state with a code that may be absent.
 */
package com.synovia.callpointer.signal

data class ObservedScreen(
    val state: String,
    val code: String?,
)

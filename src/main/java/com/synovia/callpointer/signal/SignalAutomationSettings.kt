/*
 * Automation switches; publish sets loaded to true once it has read the stored values.
 */
package com.synovia.callpointer.signal

data class SignalAutomationSettings(
    val read: Boolean = true,
    val overlay: Boolean = false,
    val loaded: Boolean = false,
)

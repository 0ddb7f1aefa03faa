/*
 * Immutable value record; only traceRef is optional, defaulting to null.
 */
package com.synovia.callpointer.signal

data class LogiOverlayClose(val key: String, val scope: String, val mode: String, val window: Int, val explicit: Boolean, val reason: String, val traceRef: String? = null)

/*
 * Identifies a window by its app package name and window id.
 */
package com.synovia.callpointer.signal

data class CallWindowKey(
    val packageName: String,
    val windowId: Int,
)

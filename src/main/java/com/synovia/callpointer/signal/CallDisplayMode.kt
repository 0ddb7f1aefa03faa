/*
 * Lists the ways a call can be marked on screen; read maps a stored name back, falling back to
 * POPUP for null or unknown values.
 */
package com.synovia.callpointer.signal

enum class CallDisplayMode(
    val title: String,
    val popup: Boolean,
    val underline: Boolean,
) {
    POPUP("팝업", popup = true, underline = false),
    UNDERLINE("밑줄", popup = false, underline = true),
    BOTH("팝업+밑줄", popup = true, underline = true);

    companion object {
        fun read(value: String?): CallDisplayMode =
            entries.firstOrNull { it.name == value } ?: POPUP
    }
}

package com.synovia.callpointer.signal

/** Rejects blank, overlong or control-character text before it is used as a query. */
object LogiQuerySanitizer {
    fun sanitize(raw: String?, truncated: Boolean = false): String? {
        if (raw.isNullOrBlank() || raw.length > 500) return null
        // One control, DEL, C1 or U+FFFD character rejects the whole text. Nothing is stripped.
        return raw.takeIf { text ->
            text.all { ch ->
                (ch >= ' ' || ch in "\t\n\r") &&
                    ch !in '\u007F'..'\u009F' && ch != '\uFFFD'
            }
        }
    }
}

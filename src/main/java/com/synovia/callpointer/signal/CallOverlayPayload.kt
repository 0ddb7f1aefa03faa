package com.synovia.callpointer.signal

data class CallOverlayPayload(
    val sourceApp: String,
    val summaryText: String,
    val signal: SignalOverlayDetails? = null,
    val fingerprint: String? = null,
) {
    companion object {
        fun from(log: CallAccessibilityLog): CallOverlayPayload {
            // Blank raw text falls back to a placeholder line plus the class name.
            val summary = log.rawText.ifBlank { "수집 텍스트 없음\n${log.className}" }
            // Summary is capped at 600 characters; signal and fingerprint stay null.
            return CallOverlayPayload(
                sourceApp = log.sourceApp.name,
                summaryText = summary.take(600),
            )
        }
    }
}

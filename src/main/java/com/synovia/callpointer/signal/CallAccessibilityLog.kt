/*
 * Holds one captured accessibility event from a call app; rawText merges its texts, descriptions
 * and node strings into one newline-joined block without blanks or repeats.
 */
package com.synovia.callpointer.signal

data class CallAccessibilityLog(
    val timestamp: Long,
    val sourceApp: SupportedCallApp,
    val packageName: String,
    val className: String,
    val eventType: String,
    val texts: List<String>,
    val contentDescriptions: List<String> = emptyList(),
    val nodes: List<CallNodeSummary> = emptyList(),
    val treeSampled: Boolean = false,
) {
    /**
     * Order is kept as texts, descriptions, then each node's text before its description; distinct
     * keeps the first occurrence.
     */
    val rawText: String
        get() = (
            texts +
                contentDescriptions +
                nodes.flatMap { listOf(it.text, it.description) }
            )
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString("\n")
}

/*
 * Defines two presentation modes that toggle into each other. from() parses a stored name and
 * falls back to EXPANDED for null or unknown values.
 */
package com.synovia.callpointer.signal

enum class OverlayPresentationMode {
    EXPANDED,
    COLLAPSED;

    fun toggled(): OverlayPresentationMode = if (this == EXPANDED) COLLAPSED else EXPANDED

    companion object {
        fun from(value: String?): OverlayPresentationMode =
            entries.firstOrNull { it.name == value } ?: EXPANDED
    }
}

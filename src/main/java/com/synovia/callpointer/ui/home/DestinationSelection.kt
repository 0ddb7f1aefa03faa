package com.synovia.callpointer.ui.home

import java.util.Locale

/**
 * The source type prefixes selectionKey, so equal ids from different sources get different keys.
 */
data class DestinationSelection(
    val sourceType: DestinationSourceType,
    val id: String?,
    val name: String,
    val categoryLabel: String,
    val address: String,
    val latitude: Double,
    val longitude: Double
) {
    // Falls back to the coordinates when the selection has no id.
    val selectionKey: String
        get() = "${sourceType.name}:${id ?: String.format(Locale.US, "%.7f,%.7f", latitude, longitude)}"
}

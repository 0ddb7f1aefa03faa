/*
 * Limits a preview radius in meters to listed values, turning null or unlisted input into 2000.
 */
package com.synovia.callpointer.core.preferences

object PreviewRadiusOptions {
    val values: List<Int> = listOf(1000, 2000, 3000)
    const val DEFAULT_METERS: Int = 2000

    fun normalize(value: Int?): Int =
        value?.takeIf { it in values } ?: DEFAULT_METERS
}

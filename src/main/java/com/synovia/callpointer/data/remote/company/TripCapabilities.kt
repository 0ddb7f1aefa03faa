/*
 * Falls back to unsuccessful with no logiVariants when fields are absent.
 */
package com.synovia.callpointer.data.remote.company

data class TripCapabilities(
    val success: Boolean = false,
    val logiVariants: List<String> = emptyList()
)

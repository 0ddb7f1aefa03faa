/*
 * Holds one record of a screen-state change, pairing the previous and current state with the app,
 * call and window context and what triggered it.
 */
package com.synovia.callpointer.data.local

/**
 * Being a data class, equality and hashCode cover all nineteen fields, so two logs sharing a
 * transitionUuid but differing elsewhere compare unequal.
 */
data class ScreenTransitionLog(
    val transitionUuid: String,
    val sourceApp: String,
    val callType: String,
    val observedAt: Long,
    val previousScreenState: String,
    val currentScreenState: String,
    val previousScreenCode: String?,
    val currentScreenCode: String?,
    val packageName: String,
    val activityClass: String?,
    val sourceType: String?,
    val confidence: String?,
    val anonymizedCallRef: String?,
    val sessionRef: String?,
    val multiWindow: Boolean,
    val visibleSupportedWindowCount: Int,
    val activeSupportedApps: String,
    val windowCount: Int,
    val triggerType: String
)

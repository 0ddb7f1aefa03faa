package com.synovia.callpointer.ui.more

/**
 * Holds one display state per permission.
 */
internal data class PermissionSnapshot(
    val location: PermissionDisplayState,
    val notifications: PermissionDisplayState,
    val accessibility: PermissionDisplayState,
    val overlay: PermissionDisplayState
)

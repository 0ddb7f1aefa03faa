package com.synovia.callpointer.ui.more

/**
 * Visible only in this file. Holds one display state per permission.
 */
private data class PermissionSnapshot(
    val location: PermissionDisplayState,
    val notifications: PermissionDisplayState,
    val accessibility: PermissionDisplayState,
    val overlay: PermissionDisplayState
)

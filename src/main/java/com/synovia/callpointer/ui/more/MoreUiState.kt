package com.synovia.callpointer.ui.more

/**
 * Defaults mean no stored places, never synced, and no registered contact phone.
 */
data class MoreUiState(
    val storedPlaceCount: Int = 0,
    val lastPlacesSyncAtMillis: Long? = null,
    val destinationPreviewRadiusMeters: Int = 2_000,
    val maskedContactPhone: String = "등록되지 않음",
    val togetherConsentGranted: Boolean = false,
    val syncState: ManualSyncState = ManualSyncState.Idle
)

/*
 * Holds the More screen's values, defaulting to zero places, a null sync time, a 2,000-metre
 * radius, placeholder phone text and Idle sync.
 */
package com.synovia.callpointer.ui.more

data class MoreUiState(
    val activePlaceCount: Int = 0,
    val lastSyncAtMillis: Long? = null,
    val defaultDestinationRadiusMeters: Int = 2_000,
    val contactPhone: String = "등록되지 않음",
    val togetherConsentGranted: Boolean = false,
    val syncState: ManualSyncState = ManualSyncState.Idle
)

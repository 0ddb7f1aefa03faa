/*
 * Destination preview state: either empty, or a summary ready to show.
 */
package com.synovia.callpointer.ui.home

sealed interface DestinationPreviewUiState {
    data object Empty : DestinationPreviewUiState

    data class Success(
        val summary: DestinationPreviewSummary
    ) : DestinationPreviewUiState
}

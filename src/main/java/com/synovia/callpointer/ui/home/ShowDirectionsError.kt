/*
 * Shows a fixed directions error message in the given snackbar host.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.material3.SnackbarHostState

internal suspend fun showDirectionsError(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("길찾기를 열 수 없습니다.")
}

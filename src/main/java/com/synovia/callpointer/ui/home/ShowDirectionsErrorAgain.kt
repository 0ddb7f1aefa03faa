/*
 * Shows the same fixed directions error message in a snackbar, suspending until it is dismissed.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.material3.SnackbarHostState

private suspend fun showDirectionsErrorAgain(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("길찾기를 열 수 없습니다.")
}

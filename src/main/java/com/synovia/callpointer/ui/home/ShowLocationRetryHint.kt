/*
 * Shows a fixed location retry hint in the snackbar, suspending until it is dismissed.
 */
package com.synovia.callpointer.ui.home

import androidx.compose.material3.SnackbarHostState

internal suspend fun showLocationRetryHint(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("현재 위치를 확인한 뒤 다시 눌러주세요.")
}

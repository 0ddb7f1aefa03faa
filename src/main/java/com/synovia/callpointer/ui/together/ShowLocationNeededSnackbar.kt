/*
 * Shows a snackbar asking the user to check their current location, suspending while it is shown.
 */
package com.synovia.callpointer.ui.together

import androidx.compose.material3.SnackbarHostState

internal class ShowLocationNeededSnackbar(private val snackbar: SnackbarHostState) {
    suspend operator fun invoke() {
        snackbar.showSnackbar("현재 위치를 확인해주세요.")
    }
}

/*
 * Suspending helper that shows a snackbar telling the user to confirm their location with the
 * my-location button first.
 */
package com.synovia.callpointer.ui.together

import androidx.compose.material3.SnackbarHostState

internal class ShowManualLocationSnackbar(private val snackbar: SnackbarHostState) {
    suspend operator fun invoke() {
        snackbar.showSnackbar("내 위치 버튼으로 현재 위치를 먼저 확인해주세요.")
    }
}

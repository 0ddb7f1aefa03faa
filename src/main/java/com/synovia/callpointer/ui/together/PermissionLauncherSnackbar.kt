package com.synovia.callpointer.ui.together

import androidx.compose.material3.SnackbarHostState

/** 위치 권한이 거부되었을 때 안내를 띄운다. */
internal class PermissionLauncherSnackbar(private val snackbar: SnackbarHostState) {

    /**
     * Suspends until the snackbar is dismissed, so the caller waits before continuing.
     */
    suspend operator fun invoke() {
        snackbar.showSnackbar("현재 위치를 사용하려면 위치 권한이 필요합니다.")
    }
}

/*
 * Suspends until the snackbar showing a fixed prompt on the given host is dismissed.
 */
package com.synovia.callpointer.ui.together

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPhoneNumberSnackbar(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("번호를 직접 입력해주세요.")
}

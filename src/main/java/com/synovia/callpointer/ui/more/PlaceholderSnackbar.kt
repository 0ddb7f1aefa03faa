/*
 * Suspends the caller until the snackbar showing the message is dismissed.
 */
package com.synovia.callpointer.ui.more

import androidx.compose.material3.SnackbarHostState

internal suspend fun showPlaceholderSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String
) {
    snackbarHostState.showSnackbar(message)
}

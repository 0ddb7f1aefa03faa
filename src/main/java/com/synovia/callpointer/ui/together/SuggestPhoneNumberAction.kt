/*
 * Captures the activity, coroutine scope, snackbar host and phone-hint launcher at construction,
 * so a no-argument call can pass them all to suggestPhoneNumber; every invoke reuses those same
 * instances.
 */
package com.synovia.callpointer.ui.together

import android.app.Activity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal class SuggestPhoneNumberAction(
    private val activity: Activity,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val phoneHintLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) : () -> Unit {
    override fun invoke() = suggestPhoneNumber(activity, scope, snackbar, phoneHintLauncher)
}

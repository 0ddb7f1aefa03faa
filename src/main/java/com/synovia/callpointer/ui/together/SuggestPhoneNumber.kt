package com.synovia.callpointer.ui.together

import android.app.Activity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material3.SnackbarHostState
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks Play services for the device's phone number hint. When no hint can be shown, the user is
 * asked to type the number; the screen's launcher result feeds updatePhone.
 */
internal fun suggestPhoneNumber(
    activity: Activity,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
    phoneHintLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
) {
    Identity.getSignInClient(activity)
        .getPhoneNumberHintIntent(GetPhoneNumberHintIntentRequest.builder().build())
        .addOnSuccessListener { intent ->
            runCatching { phoneHintLauncher.launch(IntentSenderRequest.Builder(intent).build()) }
                .onFailure { scope.launch { showPhoneNumberSnackbar(snackbar) } }
        }
        .addOnFailureListener { scope.launch { showPhoneNumberSnackbar(snackbar) } }
}

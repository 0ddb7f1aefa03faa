/*
 * Lets an observer trigger the same setup card reload used by the apply and login-check paths.
 */
package com.synovia.callpointer.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.signal.AssignmentCandidateRuntime

/**
 * Passes every argument through unchanged, so it writes the same state holders in the same way.
 */
internal suspend fun refreshWorkSetupFromObserver(
    runtime: AssignmentCandidateRuntime,
    labels: LinkedHashMap<String, String>,
    context: Context,
    allowed: MutableState<Boolean>,
    overlayAllowed: MutableState<Boolean>,
    owner: MutableState<String?>,
    master: MutableState<Boolean>,
    apps: MutableState<Set<String>>,
    loaded: MutableState<Boolean>,
    message: MutableState<String>
) = refreshWorkSetupCard(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)

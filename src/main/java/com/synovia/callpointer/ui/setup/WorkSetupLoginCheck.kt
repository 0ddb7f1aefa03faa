/*
 * Reloads the setup card, then runs the read-only login check for the user and publishes its
 * readiness into login.
 */
package com.synovia.callpointer.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.signal.AssignmentCandidateRuntime

internal suspend fun checkWorkSetupLogin(
    checker: ReadOnlyLoginCheck,
    userId: Long,
    runtime: AssignmentCandidateRuntime,
    labels: LinkedHashMap<String, String>,
    context: Context,
    allowed: MutableState<Boolean>,
    overlayAllowed: MutableState<Boolean>,
    owner: MutableState<String?>,
    master: MutableState<Boolean>,
    apps: MutableState<Set<String>>,
    loaded: MutableState<Boolean>,
    message: MutableState<String>,
    login: MutableState<LoginReadiness>
) {
    // Finishes the card reload before the check starts, so both reflect the same moment.
    refreshWorkSetupCard(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)
    // CHECKING stays visible while check suspends; the returned readiness then replaces it.
    login.value = LoginReadiness.CHECKING
    login.value = checker.check(userId)
}

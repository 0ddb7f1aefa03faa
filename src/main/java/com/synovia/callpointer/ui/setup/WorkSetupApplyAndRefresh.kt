/*
 * Switches work automation off in both the candidate runtime and the signal automation, then
 * reloads the setup card so the screen shows the stored state. The busy flag brackets the whole
 * sequence.
 */
package com.synovia.callpointer.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.signal.AssignmentCandidateRuntime
import com.synovia.callpointer.signal.SignalAutomation
import java.util.concurrent.CancellationException

internal suspend fun applyAndRefreshWorkSetup(
    runtime: AssignmentCandidateRuntime,
    automation: SignalAutomation,
    busy: MutableState<Boolean>,
    owner: MutableState<String?>,
    apps: MutableState<Set<String>>,
    labels: LinkedHashMap<String, String>,
    context: Context,
    allowed: MutableState<Boolean>,
    overlayAllowed: MutableState<Boolean>,
    master: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    message: MutableState<String>
) {
    busy.value = true
    try {
        // If owner is null, the !! throws here; the generic catch below handles it, so neither
        // settings call runs.
        runtime.applyWorkSettings(owner.value!!, enabled = false, apps.value)
        automation.applyWorkSettings(false, false)
        refreshWorkSetupCard(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)
        message.value = "자동 읽기·카드·후보 수집을 껐습니다. 기존 기록과 별도 진단 동의는 유지됩니다."
    } catch (error: CancellationException) {
        // Rethrows cancellation so the coroutine actually stops instead of showing the failure
        // message.
        throw error
    } catch (_: Exception) {
        // Reloads even after a failure so the card matches whatever was stored, then replaces the
        // message with a check-needed notice.
        refreshWorkSetupCard(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)
        message.value = "중지 설정 확인 필요"
    } finally {
        // Runs on success, failure and cancellation, so the busy flag is always cleared.
        busy.value = false
    }
}

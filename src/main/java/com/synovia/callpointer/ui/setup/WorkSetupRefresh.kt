package com.synovia.callpointer.ui.setup

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.signal.AssignmentCandidateRuntime
import com.synovia.callpointer.signal.CallPointerAccessibilityService
import java.util.concurrent.CancellationException

/**
 * Reads the permissions and the owner's stored switches into the card's states, as WorkSetupCard's
 * own refresh does: the selections are published only when the owner did not change meanwhile.
 * Returns the failure message, or null.
 */
private suspend fun readWorkSetup(
    runtime: AssignmentCandidateRuntime,
    labels: LinkedHashMap<String, String>,
    context: Context,
    allowed: MutableState<Boolean>,
    overlayAllowed: MutableState<Boolean>,
    owner: MutableState<String?>,
    master: MutableState<Boolean>,
    apps: MutableState<Set<String>>,
    loaded: MutableState<Boolean>,
): String? {
    allowed.value = context.getSystemService(AccessibilityManager::class.java)
        ?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
        ?.any {
            ComponentName(it.resolveInfo.serviceInfo.packageName, it.resolveInfo.serviceInfo.name) ==
                ComponentName(context, CallPointerAccessibilityService::class.java)
        } == true
    overlayAllowed.value = Settings.canDrawOverlays(context)
    return try {
        val ownerBefore = runtime.owner()
        val masterBefore = runtime.enabled()
        val appsBefore = labels.keys.filter { runtime.appEnabled(it) }.toSet()
        check(ownerBefore == runtime.owner())
        owner.value = ownerBefore
        master.value = masterBefore
        apps.value = appsBefore
        loaded.value = true
        null
    } catch (exception: CancellationException) {
        throw exception
    } catch (exception: Exception) {
        owner.value = null
        loaded.value = false
        "사용자 설정을 읽지 못했습니다. 다시 확인해주세요."
    }
}

internal suspend fun refreshWorkSetupCard(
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
) {
    readWorkSetup(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded)?.let { message.value = it }
}

internal suspend fun refresh(
    runtime: AssignmentCandidateRuntime,
    labels: LinkedHashMap<String, String>,
    context: Context,
    allowed: MutableState<Boolean>,
    overlayAllowed: MutableState<Boolean>,
    owner: MutableState<String?>,
    master: MutableState<Boolean>,
    apps: MutableState<Set<String>>,
    loaded: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    readWorkSetup(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded)?.let { message.value = it }
}

/*
 * Applies work settings in a fixed order: first the owner-bound settings to the assignment
 * runtime, then the automation settings, then a refresh of the shared Compose states. busy stays
 * raised for the whole call and is lowered in finally on every path.
 */
package com.synovia.callpointer.ui.setup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.synovia.callpointer.signal.AssignmentCandidateRuntime
import com.synovia.callpointer.signal.SignalAutomation
import java.util.concurrent.CancellationException

private class WorkSetupApplier(
  private val runtime: AssignmentCandidateRuntime,
  private val automation: SignalAutomation,
  private val busy: MutableState<Boolean>,
  private val message: MutableState<String?>,
  private val owner: MutableState<String?>,
  private val chooseRead: MutableState<Boolean>,
  private val chosen: MutableState<Set<String>>,
  private val chooseOverlay: MutableState<Boolean>,
  private val labels: LinkedHashMap<String, String>,
  private val context: Context,
  private val allowed: MutableState<Boolean>,
  private val overlayAllowed: MutableState<Boolean>,
  private val master: MutableState<Boolean>,
  private val apps: MutableState<Set<String>>,
  private val loaded: MutableState<Boolean>,
  private val review: MutableState<Boolean>,
) {
  suspend fun run() {
    busy.value = true
    message.value = null
    try {
      // A null owner throws IllegalStateException here, and the generic handler below turns it
      // into the partial-failure message.
      val assignedOwner = owner.value ?: error("사용자 확인 필요")
      // Reading is enabled only when something is selected, so chooseRead true with an empty set
      // passes false.
      runtime.applyWorkSettings(assignedOwner, chooseRead.value && chosen.value.isNotEmpty(), chosen.value)
      // The stored owner must match the one just applied
      check(runtime.owner() == assignedOwner)
      automation.applyWorkSettings(chooseRead.value, chooseOverlay.value)
      refresh(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)
      review.value = false
      message.value = "내부 설정 적용 완료. 시스템 허용·로그인 상태를 위에서 확인해주세요."
    } catch (e: CancellationException) {
      // Rethrown so coroutine cancellation propagates instead of being reported as a failed apply.
      throw e
    } catch (e: Exception) {
      // refresh also runs on failure, so the displayed state reflects whatever steps finished
      // before the exception.
      refresh(runtime, labels, context, allowed, overlayAllowed, owner, master, apps, loaded, message)
      message.value = "일부 설정을 적용하지 못했습니다. 현재 표시된 상태를 확인해주세요."
    } finally {
      busy.value = false
    }
  }
}

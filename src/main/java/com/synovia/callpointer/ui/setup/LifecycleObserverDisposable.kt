/*
 * Wraps a lifecycle observer as a Compose DisposableEffectResult, so disposing the effect removes
 * the observer from its lifecycle.
 */
package com.synovia.callpointer.ui.setup

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

private class LifecycleObserverDisposable(
  private val lifecycle: Lifecycle,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycle.removeObserver(observer)
  }
}

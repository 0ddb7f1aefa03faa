/*
 * Adapts a lifecycle observer into a Compose disposable-effect result, so disposing the effect
 * detaches the observer from the owner.
 */
package com.synovia.callpointer.ui.more

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Compose runs this when the effect leaves composition or its keys change; the observer stays
     * registered until then.
     */
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

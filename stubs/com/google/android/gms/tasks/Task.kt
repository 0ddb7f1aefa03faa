/*
 * Stand-in for Play services' tasks API (com.google.android.gms.tasks), used by the fused location
 * stand-in beside it: a task completes once, with a result, a failure or a cancellation, and calls
 * its listeners on the main looper, as Play services does. Only the members the app calls exist.
 */
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(error: Exception)
}

fun interface OnCanceledListener {
    fun onCanceled()
}

class Task<T> internal constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var complete = false
    private var result: T? = null
    private var error: Exception? = null
    private var canceled = false
    private val listeners = mutableListOf<() -> Unit>()

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> =
        whenComplete { @Suppress("UNCHECKED_CAST") if (error == null && !canceled) listener.onSuccess(result as T) }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> =
        whenComplete { error?.let(listener::onFailure) }

    fun addOnCanceledListener(listener: OnCanceledListener): Task<T> =
        whenComplete { if (canceled) listener.onCanceled() }

    internal fun setResult(value: T) = finish { result = value }

    internal fun setException(exception: Exception) = finish { error = exception }

    internal fun setCanceled() = finish { canceled = true }

    private fun whenComplete(action: () -> Unit): Task<T> = apply {
        synchronized(this) {
            if (!complete) {
                listeners += action
                return this
            }
        }
        handler.post(action)
    }

    private fun finish(outcome: () -> Unit) {
        val pending = synchronized(this) {
            if (complete) return
            outcome()
            complete = true
            listeners.toList().also { listeners.clear() }
        }
        pending.forEach { handler.post(it) }
    }
}

class CancellationToken internal constructor() {
    var isCancellationRequested = false
        private set
    private val listeners = mutableListOf<() -> Unit>()

    internal fun onCanceledRequested(listener: () -> Unit) {
        if (isCancellationRequested) listener() else listeners += listener
    }

    internal fun cancel() {
        if (isCancellationRequested) return
        isCancellationRequested = true
        listeners.toList().forEach { it() }
        listeners.clear()
    }
}

class CancellationTokenSource {
    val token = CancellationToken()

    fun cancel() = token.cancel()
}

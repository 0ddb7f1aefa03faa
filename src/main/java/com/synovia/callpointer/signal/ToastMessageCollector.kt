/*
 * Shows each non-null emitted message as a short toast using the service as context, and ignores
 * null emissions.
 */
package com.synovia.callpointer.signal

import android.widget.Toast

import kotlinx.coroutines.flow.FlowCollector

class ToastMessageCollector(
    private val service: FloatingOverlayService,
) : FlowCollector<String?> {
    override suspend fun emit(
        value: String?,
    ) {
        value?.let { message -> Toast.makeText(service, message, Toast.LENGTH_SHORT).show() }
    }
}

/*
 * A DataStore whose state lives in a MutableStateFlow; updateData runs the transform on the
 * current value, publishes the result and returns it.
 */
package com.synovia.callpointer.livetest

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.MutableStateFlow

// In-memory preferences store, nothing is written to disk.
class LivePreferences : DataStore<Preferences> {
    /**
     * Starts empty; as a StateFlow, an update equal to the current value emits nothing to
     * collectors.
     */
    override val data = MutableStateFlow(emptyPreferences())
    override suspend fun updateData(transform: suspend (Preferences) -> Preferences): Preferences { val next = transform(data.value); data.value = next; return next }
}

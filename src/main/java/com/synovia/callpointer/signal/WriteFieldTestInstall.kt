/*
 * Stores the given install id under the runtime's install key, replacing any earlier value.
 */
package com.synovia.callpointer.signal

import androidx.datastore.preferences.core.MutablePreferences

internal fun writeFieldTestInstall(runtime: FieldTestRuntime, id: String, preferences: MutablePreferences) { preferences[runtime.installKey] = id }

/*
 * Sets the runtime's enabled key to false in the mutable preferences passed in.
 */
package com.synovia.callpointer.signal

import androidx.datastore.preferences.core.MutablePreferences

private fun disableFieldTestOnWorkerStop(runtime: FieldTestRuntime, preferences: MutablePreferences) { preferences[runtime.enabledKey] = false }

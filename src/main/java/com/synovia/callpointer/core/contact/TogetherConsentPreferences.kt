/*
 * Records, per user id, whether consent to share location was given, stored as a boolean in a
 * shared DataStore keyed by that id.
 */
package com.synovia.callpointer.core.contact

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first

class TogetherConsentPreferences(
    context: Context,
    userId: Long,
    private val store: DataStore<Preferences> = context.applicationContext.togetherConsentStore
) {
    private val app = context.applicationContext
    private val key = booleanPreferencesKey("location_share_consent_$userId")
    /**
     * An id that was never saved reads as not granted.
     */
    suspend fun isGranted(): Boolean = store.data.first()[key] ?: false
    /**
     * Overwrites any earlier value for the same user.
     */
    suspend fun setGranted(value: Boolean) { store.edit { prefs -> prefs[key] = value } }
}

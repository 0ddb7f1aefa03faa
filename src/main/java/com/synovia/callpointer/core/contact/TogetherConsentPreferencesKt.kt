/*
 * Supplies the single process-wide DataStore named together_consent that
 * TogetherConsentPreferences uses by default for each user's consent flag.
 */
@file:JvmName("TogetherConsentPreferencesKt")

package com.synovia.callpointer.core.contact

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.togetherConsentStore: DataStore<Preferences> by preferencesDataStore(
    name = "together_consent"
)

/*
 * Declares the app_preferences DataStore as a Context extension, which AppPreferences uses by
 * default through the application context.
 */
@file:JvmName("AppPreferencesKt")

package com.synovia.callpointer.core.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.appPreferencesStore: DataStore<Preferences> by preferencesDataStore(
    name = "app_preferences"
)

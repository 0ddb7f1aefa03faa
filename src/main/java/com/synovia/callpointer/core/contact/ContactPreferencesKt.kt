/*
 * Supplies the single process-wide DataStore named ride_contact_preferences that
 * ContactPreferences uses by default for every user id.
 */
@file:JvmName("ContactPreferencesKt")

package com.synovia.callpointer.core.contact

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.contactDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "ride_contact_preferences"
)

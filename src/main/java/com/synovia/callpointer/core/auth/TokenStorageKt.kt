/*
 * Provides, as a Context extension, the single DataStore file named auth_session that TokenStorage
 * uses by default to hold its encrypted token.
 */
@file:JvmName("TokenStorageKt")

package com.synovia.callpointer.core.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private const val AUTH_DATA_STORE_NAME = "auth_session"

internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(
    name = AUTH_DATA_STORE_NAME
)

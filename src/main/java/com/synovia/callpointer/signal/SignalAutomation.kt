package com.synovia.callpointer.signal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps one DataStore per process for this file name.
 */
private val Context.signalPreferences: DataStore<Preferences> by preferencesDataStore(name = "signal_automation")

/*
 * Declares one Context-level Preferences DataStore file, "ledger_targets", shared through a
 * delegate and visible only inside the module.
 */
@file:JvmName("LedgerPreferencesKt")

package com.synovia.callpointer.core.preferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.ledgerStore: DataStore<Preferences> by preferencesDataStore(name = "ledger_targets")

/*
 * Attaches a property-delegated Preferences DataStore named overlay_presentation to every Context;
 * the delegate yields one store per process.
 */
@file:JvmName("OverlayPresentationPreferencesKt")

package com.synovia.callpointer.signal

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.overlayPresentationData: DataStore<Preferences> by preferencesDataStore("overlay_presentation")

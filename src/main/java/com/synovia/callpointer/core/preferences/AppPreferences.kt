/*
 * Wraps a Preferences DataStore holding two long values: a destination preview radius and the time
 * of the last successful places sync. Reads are flows mapped from store.data, and the suspend
 * setters write through store.edit, so collectors see each committed edit. The radius passes
 * through PreviewRadiusOptions.normalize both on write and on read.
 */
package com.synovia.callpointer.core.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppPreferences(
    context: Context,
    private val store: DataStore<Preferences> = context.applicationContext.appPreferencesStore
) {

    private val appContext = context.applicationContext

    val destinationPreviewRadiusMeters: Flow<Int> = store.data.map { preferences ->
        PreviewRadiusOptions.normalize(preferences[DESTINATION_PREVIEW_RADIUS_METERS]?.toInt())
    }

    /**
     * Emits null while no sync time has been stored.
     */
    val lastPlacesSyncAtMillis: Flow<Long?> = store.data.map { preferences ->
        preferences[LAST_PLACES_SYNC_AT_MILLIS]
    }

    suspend fun setDestinationPreviewRadiusMeters(value: Int) {
        val normalized = PreviewRadiusOptions.normalize(value)
        store.edit { preferences ->
            preferences[DESTINATION_PREVIEW_RADIUS_METERS] = normalized.toLong()
        }
    }

    suspend fun markPlacesSyncSucceeded(atMillis: Long = System.currentTimeMillis()) {
        store.edit { preferences ->
            preferences[LAST_PLACES_SYNC_AT_MILLIS] = atMillis
        }
    }

    private companion object {
        val DESTINATION_PREVIEW_RADIUS_METERS =
            longPreferencesKey("destination_preview_radius_meters")
        val LAST_PLACES_SYNC_AT_MILLIS = longPreferencesKey("last_places_sync_at_millis")
    }
}

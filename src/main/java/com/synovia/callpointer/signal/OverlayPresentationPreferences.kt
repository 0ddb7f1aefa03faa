/*
 * Stores the overlay presentation mode in a Preferences DataStore and mirrors it into a StateFlow.
 * Construction starts collecting the store in the given scope. Until the first read arrives, state
 * holds the default setting with loaded false. set writes through the same scope, and the
 * collector then publishes the stored value. Read and save failures leave a message in error. The
 * companion hands out one shared instance built on the application context.
 */
package com.synovia.callpointer.signal

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class OverlayPresentationPreferences(
    private val store: DataStore<Preferences>,
    private val scope: CoroutineScope,
) {
    /**
     * The mode is saved as its enum name; preferences[key] is null until something has been saved,
     * and that value goes straight to OverlayPresentationMode.from.
     */
    private val key = stringPreferencesKey("overlayPresentationMode")
    private val mutable = MutableStateFlow(OverlayPresentationSetting())
    val state: StateFlow<OverlayPresentationSetting> = mutable.asStateFlow()
    /**
     * Holds the last read or save failure message, or null; it is public and writable.
     */
    val error = MutableStateFlow<String?>(null)

    init {
        scope.launch {
            store.data
                // On a read failure, report it and continue with empty preferences.
                .catch {
                    error.value = "표시 설정을 읽지 못했습니다"
                    // After catch emits this fallback, the collected flow completes.
                    emit(emptyPreferences())
                }
                .collect { preferences ->
                    mutable.value = OverlayPresentationSetting(
                        mode = OverlayPresentationMode.from(preferences[key]),
                        loaded = true,
                    )
                }
        }
    }

    fun set(mode: OverlayPresentationMode) {
        scope.launch {
            try {
                // edit writes atomically, and the new data then reaches the collector started in
                // init.
                store.edit { it[key] = mode.name }
                // A successful save clears any earlier error.
                error.value = null
            } catch (exception: CancellationException) {
                // Rethrown so that cancelling the scope is not reported as a save failure.
                throw exception
            } catch (_: Exception) {
                error.value = "표시 설정을 저장하지 못했습니다"
            }
        }
    }

    companion object {
        @Volatile private var current: OverlayPresentationPreferences? = null
        fun get(context: Context): OverlayPresentationPreferences = current ?: synchronized(this) {
            current ?: run {
                val app = context.applicationContext
                OverlayPresentationPreferences(
                    app.overlayPresentationData,
                    CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
                ).also { current = it }
            }
        }
    }
}

/*
 * Keeps the signal automation switches in a DataStore and mirrors them into three StateFlows. Both
 * the init collector and every setter go through publish. publish rebuilds settings, display mode
 * and simple ETA from one Preferences snapshot, then hands the settings to the controller. The
 * single instance comes from get and is built on the application context. settings.loaded reads
 * false until the first publish.
 */
package com.synovia.callpointer.signal

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The delegate gives one DataStore per process for this file name.
 */
private val Context.signalPreferences: DataStore<Preferences> by preferencesDataStore(name = "signal_automation")

private val autoReadKey = booleanPreferencesKey("auto_read")
private val autoOverlayKey = booleanPreferencesKey("auto_overlay")
private val displayModeKey = stringPreferencesKey("display_mode")
private val simpleEtaKey = booleanPreferencesKey("simple_eta")

/**
 * The call signal's stored switches (auto-read, auto-overlay, display mode, simple ETA) and the
 * process-wide auto signal controller.
 */
class SignalAutomation private constructor(private val app: Context) {
    // Nothing cancels this scope, so the collector runs for as long as the singleton lives.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mutableSettings = MutableStateFlow(SignalAutomationSettings())
    private val mutableDisplayMode = MutableStateFlow(CallDisplayMode.POPUP)
    private val mutableSimpleEta = MutableStateFlow(false)
    val settings: StateFlow<SignalAutomationSettings> = mutableSettings.asStateFlow()
    val displayMode: StateFlow<CallDisplayMode> = mutableDisplayMode.asStateFlow()
    val simpleEta: StateFlow<Boolean> = mutableSimpleEta.asStateFlow()
    // Each evaluation is logged as CALL_SEEN, but only while FieldCaptureLog.current is set.
    val controller = AutoSignalController(onEvaluated = { FieldCaptureLog.current?.call("CALL_SEEN", it.candidate, it) })

    init {
        scope.launch {
            // Every emitted snapshot, including the first read, republishes all three flows.
            app.signalPreferences.data.collect { preferences -> publish(preferences) }
        }
    }

    private fun publish(preferences: Preferences) {
        // A missing key takes the data class default: read true, overlay false.
        val defaults = SignalAutomationSettings()
        mutableSettings.value = SignalAutomationSettings(
            read = preferences[autoReadKey] ?: defaults.read,
            overlay = preferences[autoOverlayKey] ?: defaults.overlay,
            loaded = true,
        )
        mutableDisplayMode.value = CallDisplayMode.read(preferences[displayModeKey])
        mutableSimpleEta.value = preferences[simpleEtaKey] ?: false
        // The controller receives the settings that were just built, so the two stay in step.
        controller.configured(mutableSettings.value)
    }

    // Each write publishes what was stored, so readers see it without waiting for the data flow.
    suspend fun setAutoRead(enabled: Boolean) = publish(app.signalPreferences.edit { it[autoReadKey] = enabled })

    suspend fun setAutoOverlay(enabled: Boolean) = publish(app.signalPreferences.edit { it[autoOverlayKey] = enabled })

    suspend fun setDisplayMode(mode: CallDisplayMode) = publish(app.signalPreferences.edit { it[displayModeKey] = mode.name })

    suspend fun setSimpleEta(enabled: Boolean) = publish(app.signalPreferences.edit { it[simpleEtaKey] = enabled })

    /** The work-setup card writes both switches in one edit. */
    suspend fun applyWorkSettings(read: Boolean, overlay: Boolean) = publish(app.signalPreferences.edit {
        it[autoReadKey] = read
        it[autoOverlayKey] = overlay
    })

    companion object {
        @Volatile private var instance: SignalAutomation? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check stops two threads from each building one.
        fun get(context: Context): SignalAutomation = instance ?: synchronized(this) {
            instance ?: SignalAutomation(context.applicationContext).also { instance = it }
        }
    }
}

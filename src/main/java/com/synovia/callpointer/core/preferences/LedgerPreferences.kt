/*
 * Stores per-user ledger targets and a feedback tone in one Preferences DataStore, prefixing each
 * key with the user id so several users share the same file. Reads are flows that map every store
 * snapshot to a value, with defaults for missing entries. Writes are suspend edits.
 */
package com.synovia.callpointer.core.preferences

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.synovia.callpointer.domain.ledger.FeedbackTone
import com.synovia.callpointer.domain.ledger.LedgerTargets

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LedgerPreferences(
    private val store: DataStore<Preferences>,
    userId: Long
) {
    /**
     * Goes through the application context, so every caller reaches the same store instance.
     */
    constructor(context: Context, userId: Long) : this(
        store = context.applicationContext.ledgerStore,
        userId = userId
    )

    private val daily: Preferences.Key<Long> = longPreferencesKey("user_${userId}_daily")
    private val monthly: Preferences.Key<Long> = longPreferencesKey("user_${userId}_monthly")
    private val toneKey: Preferences.Key<String> = stringPreferencesKey("user_${userId}_feedback_tone")
    /**
     * Matches by enum name, so a missing or unrecognised stored string yields REALISTIC.
     */
    val tone: Flow<FeedbackTone> = store.data.map { preferences ->
        FeedbackTone.entries.find { it.name == preferences[toneKey] } ?: FeedbackTone.REALISTIC
    }

    // Stored values outside the accepted range fall back to the defaults.
    val targets: Flow<LedgerTargets> = store.data.map { preferences ->
        LedgerTargets(
            daily = preferences[daily]?.takeIf { it in 1L..LedgerTargets.MAX_AMOUNT } ?: 200_000L,
            monthly = preferences[monthly]?.takeIf { it in 1L..LedgerTargets.MAX_AMOUNT } ?: 5_000_000L
        )
    }

    suspend fun saveTone(value: FeedbackTone) {
        store.edit { it[toneKey] = value.name }
    }

    suspend fun save(value: LedgerTargets) {
        // Throws before any write, so neither target is stored if either is out of range.
        require(value.daily in 1L..LedgerTargets.MAX_AMOUNT && value.monthly in 1L..LedgerTargets.MAX_AMOUNT)
        // Both keys change in one edit transaction, so collectors of targets see both values
        // updated together.
        store.edit {
            it[daily] = value.daily
            it[monthly] = value.monthly
        }
    }
}

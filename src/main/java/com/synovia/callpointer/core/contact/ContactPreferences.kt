/*
 * Keeps one phone number per user in a shared DataStore, with the user id built into the key so
 * that each user's entry stays apart.
 */
package com.synovia.callpointer.core.contact

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

class ContactPreferences(
    context: Context,
    userId: Long,
    private val store: DataStore<Preferences> = context.applicationContext.contactDataStore
) {
    private val appContext = context.applicationContext

    init {
        // Zero or negative ids throw IllegalArgumentException here, before the key below is built.
        require(userId > 0L) { "A valid user id is required." }
    }

    private val phoneKey = stringPreferencesKey("contact_phone_$userId")

    /**
     * A missing entry reads as an empty string, never null.
     */
    suspend fun readPhone(): String = store.data.first()[phoneKey].orEmpty()

    suspend fun savePhone(phone: String) {
        store.edit { preferences -> preferences[phoneKey] = phone }
    }
}

/*
 * Keeps one auth token in a Preferences DataStore, running it through TokenCipher on every save
 * and read so that only the encrypted form is stored. Each read takes a single snapshot of the
 * store's current data.
 */
package com.synovia.callpointer.core.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first

class TokenStorage(
    context: Context,
    private val store: DataStore<Preferences> = context.applicationContext.authDataStore
) {
    private val appContext = context.applicationContext
    private val encryptedTokenKey = stringPreferencesKey("encrypted_auth_token")
    private val cipher = TokenCipher()

    /**
     * Returns null when nothing is saved or when decryption fails, and leaves the stored entry as
     * it is in both cases.
     */
    suspend fun peekToken(): String? =
        store.data.first()[encryptedTokenKey]?.let { encryptedToken ->
            runCatching { cipher.decrypt(encryptedToken) }.getOrNull()
        }

    suspend fun readToken(): String? {
        val encrypted = store.data.first()[encryptedTokenKey] ?: return null
        return runCatching { cipher.decrypt(encrypted) }
            .getOrElse {
                // A token that can no longer be decrypted is dropped.
                clearToken()
                null
            }
    }

    suspend fun saveToken(token: String) {
        // Encryption runs before the edit starts, so if it throws, the token saved earlier stays
        // in place.
        val encrypted = cipher.encrypt(token)
        store.edit { preferences -> preferences[encryptedTokenKey] = encrypted }
    }

    suspend fun clearToken() {
        store.edit { preferences -> preferences.remove(encryptedTokenKey) }
    }
}

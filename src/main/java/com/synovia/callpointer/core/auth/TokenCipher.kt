package com.synovia.callpointer.core.auth

import android.app.Application
import android.util.Base64
import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts stored secrets with AES-256-GCM. The key is a random 256-bit value kept in a file in the
 * app's private no-backup storage, not in AndroidKeyStore: that provider is absent under Robolectric,
 * where the app is run and tested. Output is Base64 of IV + ciphertext + tag; decrypt throws on any
 * value it can't read.
 */
class TokenCipher {

    fun encrypt(plain: String): String {
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        require(bytes.size > IV_BYTES) { "Unreadable value" }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_BITS, bytes, 0, IV_BYTES))
        return String(cipher.doFinal(bytes, IV_BYTES, bytes.size - IV_BYTES), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_BYTES = 12
        const val TAG_BITS = 128
        const val KEY_FILE = "auth_token.key"
        val random = SecureRandom()

        /** Read or, on first use, created in the running app's private storage. */
        @Synchronized
        fun key(): SecretKeySpec {
            // Callers construct the cipher without a Context, so the process's Application is
            // looked up here.
            val app = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Application
            val file = File(app.noBackupFilesDir, KEY_FILE)
            if (!file.exists()) {
                file.writeBytes(ByteArray(32).also(random::nextBytes))
            }
            return SecretKeySpec(file.readBytes(), "AES")
        }
    }
}

package com.synovia.callpointer.signal

import android.os.Build

/** Describes the device the field test runs on, as one code and its parts. */
object FieldEnvironment {
    fun heartbeat(connected: Boolean): Map<String, Any?> {
        val emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("sdk", ignoreCase = true)
        val code = listOf(
            "SDK${Build.VERSION.SDK_INT}",
            if (emulator) "EMULATOR" else "DEVICE",
            if (connected) "A11Y_ON" else "A11Y_OFF",
        ).joinToString("_")
        return mapOf("environmentCode" to code, "sdkInt" to Build.VERSION.SDK_INT, "emulator" to emulator)
    }
}

package com.synovia.callpointer.signal

import java.security.MessageDigest

/** Read-only references for diagnostics: a candidate id is shared only as a short one-way digest. */
object DispatchReadOnlyDiagnostic {
    fun ref(id: String): String =
        MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).take(8).joinToString("") { "%02x".format(it) }
}

package com.synovia.callpointer.signal

import java.security.MessageDigest

/**
 * Field-test traces: refs that tie one call's overlay, route, trip and ledger events together.
 */
object FieldTrace {
    private fun ref(prefix: String, value: String): String = prefix + MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

    /** The refs a LOGI completion report carries. */
    fun session(session: LogiSession): TraceContext? = TraceContext(
        traceRef = ref("tr_", session.key),
        sessionRef = ref("ss_", session.key + ":" + session.observedAt),
        completionAttemptRef = session.completedAt?.let { ref("ca_", session.key + ":" + it) },
    )
}

/*
 * Records the node list of one captured window along with its package and kind. rawText joins the
 * non-blank texts and descriptions of the nodes, one per line. fingerprint hashes the structural
 * fields once, lazily, so equal captures give equal hex strings. Timestamp, duration and window
 * metadata are left out of the hash.
 */
package com.synovia.callpointer.signal

import java.security.MessageDigest

data class CallScreenSnapshot(
    val timestamp: Long,
    val packageName: String,
    val windowId: Int,
    val kind: String,
    val nodes: List<CallNodeSummary>,
    val truncated: Boolean = false,
    val windowMetadata: CallWindowMetadata? = null,
    val snapshotDurationMs: Long? = null,
) {
    val sourceApp get() = SupportedCallApp.fromPackage(packageName)
    val rawText: String get() = nodes.flatMap { listOf(it.text, it.description) }
        .filter { it.isNotBlank() }
        .joinToString("\n")

    // Length-prefixed SHA-256 over the snapshot's structural fields, as lowercase hex.
    val fingerprint: String by lazy {
        val digest = MessageDigest.getInstance("SHA-256")
        fun update(value: Any) {
            val bytes = value.toString().toByteArray(Charsets.UTF_8)
            // The UTF-8 byte-count prefix keeps field boundaries apart: "ab","c" hashes "2:ab1:c",
            // while "a","bc" hashes "1:a2:bc".
            digest.update("${bytes.size}:".toByteArray(Charsets.UTF_8))
            digest.update(bytes)
        }
        // No timing data goes into the hash, so the same screen captured at two different moments
        // gives the same fingerprint.
        update(packageName); update(windowId); update(kind); update(truncated)
        nodes.forEach { node ->
            update(node.depth); update(node.className); update(node.text); update(node.description)
            update(node.viewId); update(node.clickable); update(node.enabled); update(node.visible); update(node.childCount)
            if (sourceApp == SupportedCallApp.ICON) {
                // Icon snapshots also fingerprint bounds, focus, selection and drawing order.
                update(node.bounds ?: "")
                update(node.focusable); update(node.focused); update(node.accessibilityFocused)
                update(node.selected); update(node.drawingOrder)
            }
        }
        // "%02x" formats each byte as two unsigned, zero-padded hex digits, so the 32-byte digest
        // always becomes 64 characters.
        digest.digest().joinToString("") { "%02x".format(it) }
    }
}

package com.synovia.callpointer.signal

import java.security.MessageDigest

/** A salted hash of a screen's shape (ids, classes, depth), never of its text. */
object ScreenStructureHash {
    fun of(tree: CallScreenSnapshot, salt: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(salt.toByteArray())
        tree.nodes.forEach { node ->
            digest.update("${node.depth}|${node.className}|${node.viewId}|${node.childCount}\n".toByteArray())
        }
        return digest.digest().take(12).joinToString("") { "%02x".format(it) }
    }
}

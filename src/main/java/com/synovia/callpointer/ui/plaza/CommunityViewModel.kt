package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

// ── raw-JSON helpers ───────────────────────────────────────────────────────────

fun JsonObject.string(key: String): String =
    get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

/**
 * A missing key or JSON null reads as false instead of throwing.
 */
fun JsonObject.flag(key: String): Boolean =
    get(key)?.takeIf { !it.isJsonNull }?.asBoolean == true

/** Builds an action message with an op and an optional id. */
fun command(op: String, id: Long? = null): JsonObject =
    JsonObject().apply {
        addProperty("op", op)
        // A null id leaves the key out rather than adding JSON null.
        if (id != null) addProperty("id", id)
    }

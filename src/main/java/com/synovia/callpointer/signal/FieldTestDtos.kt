package com.synovia.callpointer.signal

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.synovia.callpointer.data.local.FieldWorkEventLog
import com.synovia.callpointer.data.local.LifecycleLog
import com.synovia.callpointer.data.local.ScreenTransitionLog
import java.util.UUID

/** Field-test upload rows built from the capture log's rows. */
object FieldTestDtos {
    private val gson = Gson()

    /** The same install, kind and id always give the same client uuid. */
    fun uuid(install: String, kind: String, id: String): String =
        UUID.nameUUIDFromBytes("$install|$kind|$id".toByteArray()).toString()

    private fun fields(row: Any, kind: String, observedAt: Long): MutableMap<String, Any?> {
        val map = gson.toJsonTree(row).asJsonObject.entrySet().associateTo(LinkedHashMap<String, Any?>()) { (key, value) -> key to plain(value) }
        map["kind"] = kind
        map["observedAt"] = observedAt
        map["schemaVersion"] = 3
        return map
    }

    private fun plain(value: JsonElement): Any? = when {
        value.isJsonNull -> null
        value.isJsonPrimitive && value.asJsonPrimitive.isString -> value.asString
        value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> value.asBoolean
        value.isJsonPrimitive -> value.asNumber
        else -> value
    }

    fun lifecycle(row: LifecycleLog): MutableMap<String, Any?> = fields(row, "lifecycle", row.observedAt)
    fun event(row: FieldWorkEventLog): MutableMap<String, Any?> = fields(row, "event", row.observedAt)
    fun transition(row: ScreenTransitionLog): MutableMap<String, Any?> = fields(row, "transition", row.observedAt)
}

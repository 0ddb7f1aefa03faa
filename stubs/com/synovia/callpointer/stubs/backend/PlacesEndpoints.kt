/*
 * Part of the backend stand-in (see BackendStub): the places list, served from the seed file
 * stubs/seed/places.json and paged as the app's PlacesApi reads it.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class PlacesEndpoints(private val stub: BackendStub) {
    /** The places in memory; tests may change them. */
    val places: MutableList<JsonObject> = JsonParser.parseString(
        checkNotNull(javaClass.getResource("/seed/places.json")).readText(),
    ).asJsonArray.map { it.asJsonObject }.toMutableList()

    /** When set, the list endpoint answers `success=false` with this message. */
    @Volatile var failure: String? = null

    fun register() {
        stub.route("GET", "api/places/list.php") { request ->
            failure?.let { return@route stub.fail(200, "UNAVAILABLE", it) }
            val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val limit = request.query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 50
            val matching = places.filter { request.query["status"] != "active" || it.get("isActive")?.asBoolean == true }
            stub.ok(
                mapOf(
                    "page" to page,
                    "limit" to limit,
                    "total" to matching.size,
                    "totalPages" to (matching.size + limit - 1) / limit,
                    "places" to matching.drop((page - 1) * limit).take(limit),
                ),
            )
        }
    }
}

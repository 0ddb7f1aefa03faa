/*
 * Part of the backend stand-in (see BackendStub): the call signal's route time, LOGI hybrid route,
 * route cache commit, AI simple ETA and field-test batch endpoints. The route engine and the AI
 * are plain stand-ins: a text is placed by matching it against the stand-in's places (name or
 * address), and minutes come from the straight-line distance between the two places at 30 km/h.
 * A text it can't place answers with a failure reason.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class SignalEndpoints(private val stub: BackendStub) {
    /** Route cache receipts handed out and not yet committed. */
    val receipts: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** Field-test rows accepted so far, by clientUuid. */
    val fieldRows: MutableMap<String, JsonObject> = java.util.concurrent.ConcurrentHashMap()
    /** Installs whose participation is on; an opt-out batch removes its install. */
    val participants: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** Installs that sent an opt-out batch. */
    val optOuts: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    /** Tokens the field-test endpoint refuses with 403 (a login that lost its right). */
    val forbiddenTokens: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    private data class Placed(val latitude: Double, val longitude: Double, val exact: Boolean)

    /** Places a text against the stand-in's places: the place sharing the most words with it (name words count double). */
    private fun place(text: String?): Placed? {
        val words = text?.split(Regex("[^가-힣A-Za-z0-9]+"))?.filter { it.length >= 2 && !it.any(Char::isDigit) }.orEmpty()
        if (words.isEmpty()) return null
        fun field(place: JsonObject, name: String) = place.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val best = stub.places.places.map { place ->
            val name = field(place, "name").split(" ")
            val address = (field(place, "address") + " " + field(place, "roadAddress")).split(" ")
            place to words.sumOf { w -> (if (w in name) 2 else 0) + (if (w in address) 1 else 0) }
        }.filter { it.second > 0 }.maxByOrNull { it.second } ?: return null
        val exact = words.any { it in field(best.first, "name").split(" ") }
        return Placed(best.first.get("latitude").asDouble, best.first.get("longitude").asDouble, exact)
    }

    private fun minutes(a: Placed, b: Placed): Int {
        val r = 6371.0
        val dLat = Math.toRadians(b.latitude - a.latitude)
        val dLng = Math.toRadians(b.longitude - a.longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(dLng / 2) * sin(dLng / 2)
        val km = 2 * r * asin(sqrt(h))
        return (km / 30.0 * 60.0).roundToInt().coerceAtLeast(1)
    }

    private fun text(point: JsonElement?): String? {
        val o = point?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        fun s(name: String) = o.get(name)?.takeIf { it.isJsonPrimitive }?.asString
        val nested = o.get("point")?.takeIf { it.isJsonObject }?.asJsonObject?.get("query")?.takeIf { it.isJsonPrimitive }?.asString
        return s("query") ?: nested ?: s("queryText") ?: s("rawLocationText")
            ?: o.get("fragments")?.takeIf { it.isJsonArray }?.asJsonArray?.joinToString(" ") { it.asString }
    }

    /** The RouteTimeResult shape for two texts. */
    private fun route(origin: String?, destination: String?): Map<String, Any?> {
        val from = place(origin)
        val to = place(destination)
        if (from == null || to == null) return mapOf(
            "routeResolveStatus" to "FAILED",
            "driveTimeSource" to "UNKNOWN",
            "routeCoverage" to "FAILED",
            "routeFailureReason" to if (from == null) "NO_ORIGIN_COORDINATE" else "NO_DESTINATION_COORDINATE",
            "originCoordinateSource" to if (from == null) "UNAVAILABLE" else "EXACT_ADDRESS",
            "destinationCoordinateSource" to if (to == null) "UNAVAILABLE" else "EXACT_ADDRESS",
        )
        val exact = from.exact && to.exact
        val receipt = UUID.randomUUID().toString().also { receipts += it }
        return mapOf(
            "routeResolveStatus" to "SUCCESS",
            "estimatedDriveMinutes" to minutes(from, to),
            "driveTimeSource" to if (exact) "KAKAO_ROUTE_EXACT" else "KAKAO_ROUTE_DONG_APPROX",
            "locationApproximate" to !exact,
            "routeCoverage" to "DIRECT",
            "originCoordinateSource" to if (from.exact) "EXACT_ADDRESS" else "DONG_APPROX",
            "destinationCoordinateSource" to if (to.exact) "EXACT_ADDRESS" else "DONG_APPROX",
            "cacheReceipt" to receipt,
        )
    }

    fun register() {
        stub.route("POST", "api/kakao/route-time.php") { request ->
            if (stub.auth.userOf(request) == null) return@route stub.fail(401, "UNAUTHORIZED", "login required")
            stub.ok(route(text(request.body.get("origin")), text(request.body.get("destination"))))
        }
        stub.route("POST", "api/kakao/logi-hybrid-route.php") { request ->
            if (stub.auth.userOf(request) == null) return@route stub.fail(401, "UNAUTHORIZED", "login required")
            stub.ok(route(text(request.body.get("origin")), text(request.body.get("destination"))))
        }
        stub.route("POST", "api/kakao/logi-route-cache-commit.php") { request ->
            if (stub.auth.userOf(request) == null) return@route stub.fail(401, "UNAUTHORIZED", "login required")
            val receipt = request.string("receipt")
            stub.ok(mapOf("status" to if (receipt != null && receipts.remove(receipt)) "WRITTEN" else "UNKNOWN_RECEIPT"))
        }
        stub.route("POST", "api/ai/simple-eta.php") { request ->
            if (stub.auth.userOf(request) == null) return@route stub.fail(401, "UNAUTHORIZED", "login required")
            val now = System.currentTimeMillis() / 1000
            val from = place(request.string("origin"))
            val to = place(request.string("destination"))
            stub.ok(
                if (from == null || to == null) mapOf(
                    "source" to "GEMINI_SIMPLE_1", "status" to "FAILED", "failureReason" to "ADDRESS_UNRESOLVED",
                    "serverNow" to now,
                ) else mapOf(
                    "source" to "GEMINI_SIMPLE_1", "status" to "SUCCESS", "failureReason" to "NONE",
                    "minutes" to minutes(from, to), "generatedAt" to now, "serverNow" to now, "expiresAt" to now + 180,
                    "cacheStatus" to "MISS",
                ),
            )
        }
        stub.route("POST", "api/field-test/batch.php") { request ->
            stub.auth.userOf(request) ?: return@route stub.fail(401, "UNAUTHORIZED", "login required")
            if (request.bearer in forbiddenTokens) return@route stub.fail(403, "FORBIDDEN", "not allowed")
            val install = request.string("install") ?: return@route stub.fail(400, "BAD_REQUEST", "install required")
            val enabled = request.body.get("enabled")?.asBoolean ?: false
            if (!enabled) {
                participants -= install
                optOuts += install
                return@route stub.ok(mapOf("accepted" to emptyList<Any>()))
            }
            participants += install
            val accepted = request.body.get("events")?.takeIf { it.isJsonArray }?.asJsonArray.orEmpty().mapNotNull { element ->
                val row = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
                val uuid = row.get("clientUuid")?.asString ?: return@mapNotNull null
                val revision = row.get("revisionAt")?.asLong ?: return@mapNotNull null
                fieldRows[uuid] = row
                mapOf("clientUuid" to uuid, "revisionAt" to revision)
            }
            stub.ok(mapOf("accepted" to accepted))
        }
    }

    private fun com.google.gson.JsonArray?.orEmpty(): List<JsonElement> = this?.toList() ?: emptyList()
}

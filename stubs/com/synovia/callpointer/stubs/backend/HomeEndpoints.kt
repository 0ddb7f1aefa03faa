/*
 * Part of the backend stand-in (see BackendStub): the home map's place search
 * (api/kakao/search-places.php), which searches the stand-in's places by name and address and pages
 * them as SearchPlacesResponseDto reads them, and the AI return advice (api/ai/return-advice.php),
 * a plain stand-in advice computed from the request's destination, distance and nearby counts for a
 * signed-in user (the bearer token is checked by the auth endpoints).
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class HomeEndpoints(private val stub: BackendStub) {
    fun register() {
        stub.route("GET", "api/kakao/search-places.php") { request ->
            val query = request.query["q"]?.trim().orEmpty()
            if (query.isEmpty()) return@route stub.fail(400, "INVALID_QUERY", "검색어를 입력해주세요.")
            val page = request.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = request.query["size"]?.toIntOrNull()?.coerceIn(1, 15) ?: 15
            val needle = query.replace(" ", "").lowercase()
            val matching = stub.places.places.filter { place ->
                place.get("isActive")?.asBoolean == true &&
                    listOf("name", "address", "roadAddress").any { key ->
                        text(place, key)?.replace(" ", "")?.lowercase()?.contains(needle) == true
                    }
            }
            stub.ok(
                mapOf(
                    "query" to query,
                    "page" to page,
                    "size" to size,
                    "totalCount" to matching.size,
                    "pageableCount" to matching.size,
                    "isEnd" to (page * size >= matching.size),
                    "places" to matching.drop((page - 1) * size).take(size).map { place ->
                        mapOf(
                            "id" to place.get("id").asString,
                            "name" to text(place, "name"),
                            "categoryName" to "장소 > ${text(place, "customTypeName") ?: text(place, "type")}",
                            "address" to text(place, "address").orEmpty(),
                            "roadAddress" to text(place, "roadAddress").orEmpty(),
                            "latitude" to place.get("latitude").asDouble,
                            "longitude" to place.get("longitude").asDouble,
                            "phone" to "",
                            "placeUrl" to "",
                        )
                    },
                ),
            )
        }

        stub.route("POST", "api/ai/return-advice.php") { request ->
            stub.auth.userOf(request) ?: return@route stub.fail(401, "UNAUTHORIZED", "로그인이 필요합니다.")
            val body = request.body
            val destination = body.getAsJsonObject("destination")
            val nearby = body.getAsJsonObject("nearbySummary")
            if (destination == null || nearby == null) return@route stub.fail(400, "INVALID_INPUT", "요청 값이 올바르지 않습니다.")
            val name = destination.get("name").asString
            val km = distanceKm(
                body.get("currentLatitude").asDouble,
                body.get("currentLongitude").asDouble,
                destination.get("latitude").asDouble,
                destination.get("longitude").asDouble,
            )
            fun count(key: String) = nearby.get(key)?.asInt ?: 0
            val callZones = count("callZoneCount")
            val popular = count("popularCallZoneCount")
            val deliveries = count("deliveryCount")
            val next = when {
                popular > 0 -> "인기 콜지 ${popular}곳이 가까우니 그쪽에서 다음 콜을 기다려 보세요."
                callZones > 0 -> "주변 콜지 ${callZones}곳 중 가까운 곳에서 다음 콜을 기다려 보세요."
                deliveries > 0 -> "콜지는 없지만 탁송처 ${deliveries}곳이 있어 탁송 콜을 노려볼 만합니다."
                else -> "주변에 등록된 콜지가 없어 콜이 많은 지역으로 복귀를 권합니다."
            }
            stub.ok(
                mapOf(
                    "advice" to "$name 까지 약 ${String.format(Locale.US, "%.1f", km)}km입니다. $next " +
                        "(주변 화장실 ${count("restroomCount")}곳)",
                    "dataAvailability" to mapOf(
                        "route" to false,
                        "transit" to false,
                        "tripStats" to false,
                        "places" to true,
                        "llm" to false,
                    ),
                ),
            )
        }
    }

    private fun text(place: JsonObject, key: String): String? =
        place.get(key)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * 6371.0 * asin(sqrt(h))
    }
}

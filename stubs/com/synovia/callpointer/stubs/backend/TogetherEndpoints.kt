/*
 * Part of the backend stand-in (see BackendStub): ride posts (api/rides/...) and the drivers'
 * shared locations (api/together/...), kept in memory per signed-in user. The user of a request
 * is found from its bearer token by `userOf`, which the auth endpoints answer.
 */
package com.synovia.callpointer.stubs.backend

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class TogetherEndpoints(private val stub: BackendStub, private val userOf: (BackendStub.Request) -> Long?) {
    class Post(
        val id: Long,
        val ownerId: Long,
        val type: String,
        val message: String,
        val contactPhone: String,
        val latitude: Double,
        val longitude: Double,
        val locationMode: String,
        val capacity: Int,
        val createdAt: Long,
        val expiresAt: Long,
    ) {
        @Volatile var status = "ACTIVE"
        val joined: MutableSet<Long> = LinkedHashSet()
        val participantCount: Int get() = 1 + joined.size
        fun open(now: Long) = status == "ACTIVE" && now < expiresAt
    }

    class Position(val latitude: Double, val longitude: Double, val accuracy: Float, val updatedAt: Long)

    val posts = LinkedHashMap<Long, Post>()
    val positions = HashMap<Long, Position>()
    private var nextId = 1L

    fun register() {
        stub.route("GET", "api/rides/list.php") { request ->
            authed(request) { user ->
                val now = System.currentTimeMillis()
                stub.ok(mapOf("posts" to posts.values.filter { now < it.expiresAt }.sortedByDescending { it.id }.map { json(it, user, false) }))
            }
        }
        stub.route("GET", "api/rides/detail.php") { request ->
            authed(request) { user ->
                val post = posts[request.string("id")?.toLongOrNull()]
                    ?: return@authed stub.fail(404, "POST_UNAVAILABLE", "게시글을 찾을 수 없습니다.")
                stub.ok(mapOf("post" to json(post, user, true)))
            }
        }
        stub.route("POST", "api/rides/create.php") { request ->
            authed(request) { user -> create(request, user) }
        }
        stub.route("POST", "api/rides/join.php") { request ->
            participation(request) { post, user, now ->
                when {
                    post.ownerId == user -> stub.fail(400, "OWN_POST", "본인 글에는 참여할 수 없습니다.")
                    user in post.joined -> stub.fail(409, "ALREADY_JOINED", "이미 참여한 게시글입니다.")
                    !post.open(now) -> stub.fail(409, "POST_UNAVAILABLE", "마감되었거나 만료된 게시글입니다.")
                    post.participantCount >= post.capacity -> stub.fail(409, "RIDE_FULL", "모집 인원이 모두 찼습니다.")
                    else -> { post.joined += user; stub.ok(mapOf("post" to json(post, user, true))) }
                }
            }
        }
        stub.route("POST", "api/rides/leave.php") { request ->
            participation(request) { post, user, _ ->
                if (!post.joined.remove(user)) stub.fail(409, "NOT_JOINED", "참여 중인 게시글이 아닙니다.")
                else stub.ok(mapOf("post" to json(post, user, true)))
            }
        }
        stub.route("POST", "api/rides/close.php") { request ->
            owned(request) { post ->
                if (post.status != "ACTIVE") return@owned stub.fail(409, "POST_UNAVAILABLE", "이미 마감된 게시글입니다.")
                post.status = "CLOSED"
                stub.ok(mapOf("id" to post.id))
            }
        }
        stub.route("POST", "api/rides/delete.php") { request ->
            owned(request) { post -> posts.remove(post.id); stub.ok(mapOf("id" to post.id)) }
        }
        stub.route("POST", "api/together/location.php") { request ->
            authed(request) { user ->
                val latitude = request.number("latitude")?.takeIf { it in -90.0..90.0 }
                val longitude = request.number("longitude")?.takeIf { it in -180.0..180.0 }
                val accuracy = request.number("accuracy")?.takeIf { it >= 0.0 }
                if (latitude == null || longitude == null || accuracy == null) {
                    return@authed stub.fail(400, "INVALID_INPUT", "위치 정보가 올바르지 않습니다.")
                }
                positions[user] = Position(latitude, longitude, accuracy.toFloat(), System.currentTimeMillis())
                stub.ok(emptyMap())
            }
        }
        stub.route("POST", "api/together/stop.php") { request ->
            authed(request) { user -> positions.remove(user); stub.ok(emptyMap()) }
        }
        stub.route("GET", "api/together/nearby.php") { request ->
            authed(request) { user -> nearby(request, user) }
        }
    }

    private fun create(request: BackendStub.Request, user: Long): BackendStub.Response {
        val type = request.string("type")?.takeIf { it in TYPES }
        val message = request.string("message")?.trim()?.takeIf { it.isNotEmpty() && it.length <= 200 }
        val phone = request.string("contactPhone")?.takeIf { PHONE.matches(it) }
        val latitude = request.number("latitude")?.takeIf { it in -90.0..90.0 }
        val longitude = request.number("longitude")?.takeIf { it in -180.0..180.0 }
        val mode = request.string("locationMode")?.takeIf { it == "CURRENT" || it == "MAP_POINT" }
        val capacity = request.number("capacity")?.toInt()
        if (type == null || message == null || phone == null || latitude == null || longitude == null || mode == null) {
            return stub.fail(400, "INVALID_INPUT", "입력값을 확인해주세요.")
        }
        if (capacity == null || capacity !in 2..8) return stub.fail(400, "INVALID_CAPACITY", "모집 인원은 2~8명입니다.")
        val now = System.currentTimeMillis()
        val post = synchronized(this) {
            Post(nextId++, user, type, message, phone, latitude, longitude, mode, capacity, now, now + LIFETIME_MILLIS)
        }
        posts[post.id] = post
        return stub.ok(mapOf("id" to post.id))
    }

    /** Users other than the caller within the radius, updated recently, nearest first. */
    private fun nearby(request: BackendStub.Request, user: Long): BackendStub.Response {
        val latitude = request.number("latitude") ?: return stub.fail(400, "INVALID_INPUT", "위치 정보가 필요합니다.")
        val longitude = request.number("longitude") ?: return stub.fail(400, "INVALID_INPUT", "위치 정보가 필요합니다.")
        val radius = (request.number("radiusMeters") ?: 10_000.0).coerceIn(0.0, 50_000.0)
        val now = System.currentTimeMillis()
        val users = positions.entries
            .filter { (id, position) -> id != user && now - position.updatedAt <= RECENT_MILLIS }
            .map { (id, position) -> Triple(id, position, distanceMeters(latitude, longitude, position.latitude, position.longitude)) }
            .filter { it.third <= radius }
            .sortedBy { it.third }
            .map { (id, position, _) ->
                mapOf(
                    "userId" to id,
                    "latitude" to position.latitude,
                    "longitude" to position.longitude,
                    "accuracy" to position.accuracy,
                    "lastUpdatedSeconds" to ((now - position.updatedAt) / 1000).toInt(),
                    "activeRidePost" to posts.values.lastOrNull { it.ownerId == id && it.open(now) }?.let { json(it, user, false) },
                )
            }
        return stub.ok(mapOf("users" to users))
    }

    private fun participation(
        request: BackendStub.Request,
        block: (Post, Long, Long) -> BackendStub.Response,
    ): BackendStub.Response = authed(request) { user ->
        val post = posts[request.number("postId")?.toLong()]
            ?: return@authed stub.fail(404, "POST_UNAVAILABLE", "마감되었거나 만료된 게시글입니다.")
        synchronized(post) { block(post, user, System.currentTimeMillis()) }
    }

    private fun owned(request: BackendStub.Request, block: (Post) -> BackendStub.Response): BackendStub.Response =
        authed(request) { user ->
            val post = posts[request.number("id")?.toLong()]
                ?: return@authed stub.fail(404, "POST_UNAVAILABLE", "게시글을 찾을 수 없습니다.")
            if (post.ownerId != user) stub.fail(403, "FORBIDDEN", "본인 글만 변경할 수 있습니다.") else synchronized(post) { block(post) }
        }

    private fun authed(request: BackendStub.Request, block: (Long) -> BackendStub.Response): BackendStub.Response {
        val user = userOf(request) ?: return stub.fail(401, "UNAUTHORIZED", "로그인이 필요합니다.")
        return synchronized(this) { block(user) }
    }

    /** A post as the given viewer sees it; the phone only in the detail form. */
    private fun json(post: Post, viewer: Long, withPhone: Boolean): Map<String, Any?> = mapOf(
        "id" to post.id,
        "type" to post.type,
        "message" to post.message,
        "contactPhone" to post.contactPhone.takeIf { withPhone },
        "latitude" to post.latitude,
        "longitude" to post.longitude,
        "locationMode" to post.locationMode,
        "status" to if (post.status == "ACTIVE" && !post.open(System.currentTimeMillis())) "EXPIRED" else post.status,
        "createdAt" to TIME.format(Instant.ofEpochMilli(post.createdAt)),
        "expiresAt" to TIME.format(Instant.ofEpochMilli(post.expiresAt)),
        "isMine" to (post.ownerId == viewer),
        "capacity" to post.capacity,
        "participantCount" to post.participantCount,
        "isJoined" to (viewer in post.joined),
        "isFull" to (post.participantCount >= post.capacity),
    )

    private fun BackendStub.Request.number(name: String): Double? = string(name)?.toDoubleOrNull()

    private fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 6_371_000.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }

    companion object {
        private val TYPES = setOf("TAXTLE", "PICKUP_REQUEST", "SUPPORT_CAR")
        private val PHONE = Regex("^(?:\\+82|0)[0-9]{8,11}$")
        private const val LIFETIME_MILLIS = 2 * 60 * 60 * 1000L
        private const val RECENT_MILLIS = 5 * 60 * 1000L
        private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Seoul"))
    }
}

/*
 * Part of the backend stand-in (see BackendStub): the plaza's `api/community/index.php`, one endpoint
 * whose GET `view` reads (feed, latest, mine, comments, bookmarks, blocks, detail, rooms, support) and
 * whose POST `op` writes (posts, comments, marks, reports, blocks, profile, support, open-chat rooms),
 * kept in memory. Writes check the owner and the record's revision, and a `requestId` is answered
 * once: the same request again gets the first answer, other content under it gets 409.
 * The user is the auth endpoints' user of the bearer token, or one set in `accounts` by tests.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

class CommunityEndpoints(private val stub: BackendStub) {
    /** Bearer token → user id of accounts made directly by tests. */
    val accounts = ConcurrentHashMap<String, Long>()

    class Post(val id: Long, val author: Long, var type: String, var title: String, var body: String, var tags: String, val createdAt: String) {
        var revision = 1
        var deleted = false
        var pinned = false
        val helpful = HashSet<Long>()
        val bookmarks = HashSet<Long>()
    }

    class Comment(val id: Long, val postId: Long, val author: Long, var body: String) {
        var revision = 1
        var deleted = false
    }

    class Room(val id: Long, val owner: Long, var title: String, var link: String, var region: String, var intro: String) {
        var revision = 1
        var deleted = false
        var featured = false
        val hearts = HashSet<Long>()
    }

    val posts = ArrayList<Post>()
    val comments = ArrayList<Comment>()
    val rooms = ArrayList<Room>()
    val reports = ArrayList<JsonObject>()
    private val support = ArrayList<JsonObject>()
    private val nicknames = HashMap<Long, String>()
    private val blocks = HashMap<Long, MutableSet<Long>>()
    private val answered = HashMap<String, Pair<String, BackendStub.Response>>()
    private var nextId = 1L
    private val pageSize = 20

    fun register() {
        stub.route("GET", "api/community/index.php") { request -> synchronized(this) { serve(request) { read(it, request) } } }
        stub.route("POST", "api/community/index.php") { request -> synchronized(this) { serve(request) { write(it, request.body) } } }
    }

    /** The user of the request's bearer token, or null. */
    fun userOf(request: BackendStub.Request): Long? = request.bearer?.let { accounts[it] } ?: stub.auth.userOf(request)?.id

    private fun serve(request: BackendStub.Request, block: (Long) -> BackendStub.Response): BackendStub.Response {
        val user = userOf(request) ?: return stub.fail(401, "AUTH_REQUIRED", "로그인이 필요합니다.")
        val owner = request.string("expectedOwner")
        if (owner != null && owner != user.toString()) return stub.fail(403, "COMMUNITY_ACCESS_DENIED", "계정이 다릅니다.")
        return block(user)
    }

    private fun nickname(user: Long) = nicknames[user] ?: "기사$user"
    private fun blocked(viewer: Long, author: Long) = blocks[viewer]?.contains(author) == true
    private fun long(body: JsonObject, key: String): Long? = body.get(key)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asLong }.getOrNull() }
    private fun text(body: JsonObject, key: String): String = body.get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

    private fun page(rows: List<JsonObject>, page: Int, key: String, extra: Map<String, Any?> = emptyMap()) =
        stub.ok(mapOf(key to rows.drop(page * pageSize).take(pageSize), "hasMore" to (rows.size > (page + 1) * pageSize)) + extra)

    private fun postJson(p: Post, viewer: Long) = JsonObject().apply {
        addProperty("id", p.id); addProperty("title", p.title); addProperty("body", p.body)
        addProperty("nickname", nickname(p.author)); addProperty("createdAt", p.createdAt); addProperty("type", p.type)
        addProperty("pinned", p.pinned); addProperty("commentCount", comments.count { it.postId == p.id && !it.deleted })
        addProperty("mine", p.author == viewer); addProperty("revision", p.revision); addProperty("tags", p.tags)
        addProperty("helpful", viewer in p.helpful); addProperty("helpfulCount", p.helpful.size); addProperty("bookmarked", viewer in p.bookmarks)
    }

    private fun commentJson(c: Comment, viewer: Long) = JsonObject().apply {
        addProperty("id", c.id); addProperty("body", c.body); addProperty("nickname", nickname(c.author))
        addProperty("mine", c.author == viewer); addProperty("revision", c.revision)
    }

    private fun roomJson(r: Room, viewer: Long) = JsonObject().apply {
        addProperty("id", r.id); addProperty("title", r.title); addProperty("link", r.link); addProperty("region", r.region)
        addProperty("intro", r.intro); addProperty("heartCount", r.hearts.size); addProperty("liked", viewer in r.hearts)
        addProperty("mine", r.owner == viewer); addProperty("revision", r.revision)
    }

    private fun visiblePost(id: Long?, viewer: Long) = posts.firstOrNull { it.id == id && !it.deleted && !blocked(viewer, it.author) }

    private fun read(user: Long, request: BackendStub.Request): BackendStub.Response {
        val q = request.query
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        return when (val view = q["view"]) {
            "feed", "latest", "mine", "comments", "bookmarks" -> {
                val search = q["search"].orEmpty().trim()
                val type = q["type"].orEmpty()
                val tag = q["tag"].orEmpty().trim()
                val rows = posts.asSequence()
                    .filter { !it.deleted && !blocked(user, it.author) }
                    .filter {
                        when (view) {
                            "mine" -> it.author == user
                            "comments" -> comments.any { c -> c.postId == it.id && c.author == user && !c.deleted }
                            "bookmarks" -> user in it.bookmarks
                            else -> true
                        }
                    }
                    .filter { search.isEmpty() || it.title.contains(search, true) || it.body.contains(search, true) }
                    .filter { type.isEmpty() || it.type == type }
                    .filter { tag.isEmpty() || it.tags.split(',').any { t -> t.trim().equals(tag, true) } }
                    .sortedWith(if (view == "feed") compareByDescending<Post> { it.pinned }.thenByDescending { it.id } else compareByDescending { it.id })
                    .map { postJson(it, user) }.toList()
                page(rows, page, "posts")
            }
            "blocks" -> page(blocks[user].orEmpty().sorted().map { JsonObject().apply { addProperty("id", it); addProperty("nickname", nickname(it)) } }, page, "blocks")
            "detail" -> {
                val post = visiblePost(q["id"]?.toLongOrNull(), user) ?: return stub.fail(404, "NOT_FOUND", "글을 찾을 수 없습니다.")
                val after = q["after"]?.toLongOrNull() ?: 0L
                val rows = comments.filter { it.postId == post.id && !it.deleted && it.id > after && !blocked(user, it.author) }.map { commentJson(it, user) }
                stub.ok(mapOf("post" to postJson(post, user), "comments" to rows.take(pageSize), "hasMore" to (rows.size > pageSize)))
            }
            "rooms" -> {
                val live = rooms.filter { !it.deleted }
                val rows = when (q["section"]) {
                    "featured" -> live.filter { it.featured }
                    "ranking" -> live.sortedWith(compareByDescending<Room> { it.hearts.size }.thenBy { it.id })
                    "regional" -> live.filter { it.region == q["region"] }.sortedByDescending { it.id }
                    else -> return stub.fail(400, "BAD_SECTION", "알 수 없는 구역입니다.")
                }.map { roomJson(it, user) }
                page(rows, page, "rooms", mapOf("regions" to (live.map { it.region } + "서울").distinct().sorted()))
            }
            "support" -> stub.ok(mapOf("reports" to support.filter { long(it, "owner") == user }))
            else -> stub.fail(400, "BAD_VIEW", "알 수 없는 보기입니다: $view")
        }
    }

    private fun write(user: Long, body: JsonObject): BackendStub.Response {
        val requestId = body.get("requestId")?.takeIf { !it.isJsonNull }?.asString
        val key = "$user:$requestId"
        if (requestId != null) answered[key]?.let { (content, response) ->
            return if (content == body.toString()) response
            else stub.fail(409, "REQUEST_CONFLICT", "같은 요청 번호에 다른 내용입니다.")
        }
        val response = apply(user, body)
        if (requestId != null && response.status == 200) answered[key] = body.toString() to response
        return response
    }

    private fun <T> owned(user: Long, body: JsonObject, record: T?, owner: (T) -> Long, revision: (T) -> Int, change: (T) -> Unit): BackendStub.Response {
        record ?: return stub.fail(404, "NOT_FOUND", "기록을 찾을 수 없습니다.")
        if (owner(record) != user) return stub.fail(403, "FORBIDDEN", "본인 기록만 바꿀 수 있습니다.")
        if (long(body, "revision")?.toInt() != revision(record)) return stub.fail(409, "REVISION_CHANGED", "기록이 변경됐습니다.")
        change(record)
        return stub.ok(emptyMap())
    }

    private fun apply(user: Long, body: JsonObject): BackendStub.Response {
        val id = long(body, "id")
        val content = text(body, "body").trim()
        val empty = stub.fail(400, "EMPTY_BODY", "내용을 입력해주세요.")
        return when (text(body, "op")) {
            "post" -> {
                if (content.isEmpty()) return empty
                val post = Post(nextId++, user, text(body, "type").ifBlank { "FREE" }, text(body, "title").trim(), content, text(body, "tags"), Instant.now().toString())
                posts += post
                stub.ok(mapOf("post" to postJson(post, user)))
            }
            "edit_post" -> if (content.isEmpty()) empty else owned(user, body, posts.firstOrNull { it.id == id && !it.deleted }, { it.author }, { it.revision }) {
                it.title = text(body, "title").trim(); it.body = content; it.tags = text(body, "tags")
                it.type = text(body, "type").ifBlank { it.type }; it.revision++
            }
            "delete_post" -> owned(user, body, posts.firstOrNull { it.id == id && !it.deleted }, { it.author }, { it.revision }) { it.deleted = true }
            "comment" -> {
                val post = visiblePost(long(body, "postId"), user) ?: return stub.fail(404, "NOT_FOUND", "글을 찾을 수 없습니다.")
                if (content.isEmpty()) return empty
                comments += Comment(nextId++, post.id, user, content)
                stub.ok(emptyMap())
            }
            "edit_comment" -> if (content.isEmpty()) empty else owned(user, body, comments.firstOrNull { it.id == id && !it.deleted }, { it.author }, { it.revision }) {
                it.body = content; it.revision++
            }
            "delete_comment" -> owned(user, body, comments.firstOrNull { it.id == id && !it.deleted }, { it.author }, { it.revision }) { it.deleted = true }
            "report", "block" -> {
                val target = when (text(body, "targetKind")) {
                    "POST" -> posts.firstOrNull { it.id == id && !it.deleted }?.author
                    "COMMENT" -> comments.firstOrNull { it.id == id && !it.deleted }?.author
                    "USER" -> id?.takeIf { it in nicknames || posts.any { p -> p.author == it } || comments.any { c -> c.author == it } }
                    else -> return stub.fail(400, "BAD_TARGET", "신고 대상 종류가 없습니다.")
                } ?: return stub.fail(404, "NOT_FOUND", "대상을 찾을 수 없습니다.")
                if (text(body, "op") == "report") {
                    reports += body.deepCopy().apply { addProperty("reporter", user); addProperty("targetUser", target) }
                } else {
                    if (target == user) return stub.fail(400, "SELF_BLOCK", "자신은 차단할 수 없습니다.")
                    blocks.getOrPut(user) { HashSet() } += target
                }
                stub.ok(emptyMap())
            }
            "unblock" -> if (blocks[user]?.remove(id) == true) stub.ok(emptyMap()) else stub.fail(404, "NOT_FOUND", "차단 기록이 없습니다.")
            "mark" -> {
                val post = visiblePost(id, user) ?: return stub.fail(404, "NOT_FOUND", "글을 찾을 수 없습니다.")
                val set = when (text(body, "kind")) {
                    "HELPFUL" -> if (post.author == user) return stub.fail(403, "OWN_POST", "자신의 글입니다.") else post.helpful
                    "BOOKMARK" -> post.bookmarks
                    else -> return stub.fail(400, "BAD_KIND", "알 수 없는 표시입니다.")
                }
                if (body.get("enabled")?.asBoolean == true) set += user else set -= user
                stub.ok(emptyMap())
            }
            "profile" -> {
                val name = text(body, "nickname").trim()
                if (name.isEmpty() || name.length > 30) return stub.fail(400, "BAD_NICKNAME", "닉네임을 확인해주세요.")
                nicknames[user] = name
                stub.ok(emptyMap())
            }
            "support" -> {
                if (text(body, "description").isBlank()) return empty
                support += JsonObject().apply {
                    addProperty("id", nextId++); addProperty("owner", user); addProperty("state", "RECEIVED")
                    addProperty("description", text(body, "description")); addProperty("category", text(body, "category"))
                }
                stub.ok(emptyMap())
            }
            "support_delete" -> if (support.removeIf { long(it, "id") == id && long(it, "owner") == user }) stub.ok(emptyMap()) else stub.fail(404, "NOT_FOUND", "신고를 찾을 수 없습니다.")
            "room_create" -> {
                val room = Room(nextId++, user, text(body, "title").trim(), text(body, "link").trim(), text(body, "region").trim(), text(body, "intro").trim())
                if (room.title.isEmpty() || room.region.isEmpty() || !room.link.startsWith("https://")) return stub.fail(400, "BAD_ROOM", "방 이름, 지역, https 링크가 필요합니다.")
                rooms += room
                stub.ok(mapOf("room" to roomJson(room, user)))
            }
            "room_edit" -> owned(user, body, rooms.firstOrNull { it.id == id && !it.deleted }, { it.owner }, { it.revision }) {
                it.title = text(body, "title").trim().ifEmpty { it.title }; it.link = text(body, "link").trim().ifEmpty { it.link }
                it.region = text(body, "region").trim().ifEmpty { it.region }; it.intro = text(body, "intro").trim(); it.revision++
            }
            "room_delete" -> owned(user, body, rooms.firstOrNull { it.id == id && !it.deleted }, { it.owner }, { it.revision }) { it.deleted = true }
            "room_heart" -> {
                val room = rooms.firstOrNull { it.id == id && !it.deleted } ?: return stub.fail(404, "NOT_FOUND", "방을 찾을 수 없습니다.")
                if (body.get("enabled")?.asBoolean == true) room.hearts += user else room.hearts -= user
                stub.ok(mapOf("heartCount" to room.hearts.size))
            }
            else -> stub.fail(400, "BAD_OP", "알 수 없는 작업입니다.")
        }
    }
}

/*
 * Part of the backend stand-in (see BackendStub): the consultation chat (api/chat/...). Categories
 * come from stubs/seed/chat-categories.json; threads and messages live in memory per signed-in
 * user, found from the bearer token by `userOf`. Writes need the header `X-Chat-Request: 1`; a
 * user's unread count is the staff messages after the user's last read; a closed thread refuses
 * sends. Tests play the staff side with `staffReply` and `close`.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonParser
import java.time.Instant

class ChatEndpoints(private val stub: BackendStub, private val userOf: (BackendStub.Request) -> Long?) {
    class Message(val id: Long, val senderType: String, val senderName: String, val message: String, val createdAt: String, val clientMessageId: String?)

    class Thread(val id: Long, val userId: Long, val category: String, val subject: String) {
        @Volatile var status = "WAITING"
        val messages = ArrayList<Message>()
        var readThrough = 0L
        fun unread() = messages.count { it.senderType == "STAFF" && it.id > readThrough }
    }

    private val categories = JsonParser.parseString(
        checkNotNull(javaClass.getResource("/seed/chat-categories.json")).readText(),
    ).asJsonArray.map { it.asJsonObject }
    val threads = LinkedHashMap<Long, Thread>()
    private var nextThreadId = 1L
    private var nextMessageId = 1L

    fun register() {
        stub.route("GET", "api/chat/categories.php") { stub.ok(mapOf("categories" to categories)) }
        stub.route("GET", "api/chat/unread-count.php") { request ->
            authed(request, write = false) { user -> stub.ok(mapOf("unreadCount" to mine(user).sumOf { it.unread() })) }
        }
        stub.route("GET", "api/chat/thread-list.php") { request ->
            authed(request, write = false) { user ->
                val list = mine(user).sortedByDescending { it.messages.lastOrNull()?.id ?: 0L }
                stub.ok(mapOf("threads" to list.take(LIST_LIMIT).map(::json), "limited" to (list.size > LIST_LIMIT)))
            }
        }
        stub.route("GET", "api/chat/thread-detail.php") { request ->
            authed(request, write = false) { user ->
                val thread = owned(request.string("id"), user) ?: return@authed missing()
                val after = request.string("afterId")?.toLongOrNull() ?: 0L
                stub.ok(mapOf("thread" to json(thread), "messages" to thread.messages.filter { it.id > after }.map { json(thread, it) }))
            }
        }
        stub.route("POST", "api/chat/thread-create.php") { request ->
            authed(request, write = true) { user ->
                val subject = request.string("subject")?.trim().orEmpty()
                val text = request.string("message").orEmpty()
                val category = request.string("category")?.takeIf { id -> categories.any { it.get("id").asString == id } }
                when {
                    category == null -> stub.fail(400, "INVALID_CATEGORY", "문의 유형을 선택해주세요.")
                    subject.isEmpty() -> stub.fail(400, "INVALID_SUBJECT", "제목을 입력해주세요.")
                    text.isBlank() -> stub.fail(400, "INVALID_MESSAGE", "메시지를 입력해주세요.")
                    else -> {
                        val thread = Thread(nextThreadId++, user, category, subject).also { threads[it.id] = it }
                        val message = add(thread, "USER", "나", text, request.string("clientMessageId"))
                        stub.ok(mapOf("threadId" to thread.id, "thread" to json(thread), "messages" to listOf(json(thread, message))))
                    }
                }
            }
        }
        stub.route("POST", "api/chat/message-send.php") { request ->
            authed(request, write = true) { user ->
                val thread = owned(request.string("threadId"), user) ?: return@authed missing()
                val text = request.string("message").orEmpty()
                val clientMessageId = request.string("clientMessageId")
                when {
                    thread.status == "CLOSED" -> stub.fail(409, "THREAD_CLOSED", "완료된 상담입니다.")
                    text.isBlank() -> stub.fail(400, "INVALID_MESSAGE", "메시지를 입력해주세요.")
                    else -> {
                        // A resent clientMessageId answers with the message already stored.
                        val message = thread.messages.firstOrNull { clientMessageId != null && it.clientMessageId == clientMessageId }
                            ?: add(thread, "USER", "나", text, clientMessageId)
                        stub.ok(mapOf("threadId" to thread.id, "thread" to json(thread), "messages" to listOf(json(thread, message))))
                    }
                }
            }
        }
        stub.route("POST", "api/chat/mark-read.php") { request ->
            authed(request, write = true) { user ->
                val thread = owned(request.string("threadId"), user) ?: return@authed missing()
                val through = request.string("throughId")?.toLongOrNull() ?: thread.messages.lastOrNull()?.id ?: 0L
                thread.readThrough = maxOf(thread.readThrough, minOf(through, thread.messages.lastOrNull()?.id ?: 0L))
                stub.ok(mapOf("threadId" to thread.id, "unreadCount" to mine(user).sumOf { it.unread() }))
            }
        }
    }

    /** The staff side: a reply into a thread, which makes it ACTIVE. */
    fun staffReply(threadId: Long, text: String, staffName: String = "상담사"): Unit = synchronized(this) {
        val thread = checkNotNull(threads[threadId])
        add(thread, "STAFF", staffName, text, null)
        thread.status = "ACTIVE"
    }

    fun close(threadId: Long): Unit = synchronized(this) { checkNotNull(threads[threadId]).status = "CLOSED" }

    private fun add(thread: Thread, senderType: String, senderName: String, text: String, clientMessageId: String?): Message =
        Message(nextMessageId++, senderType, senderName, text, Instant.now().toString(), clientMessageId).also { thread.messages += it }

    private fun mine(user: Long) = threads.values.filter { it.userId == user }

    private fun owned(id: String?, user: Long): Thread? = threads[id?.toLongOrNull()]?.takeIf { it.userId == user }

    private fun missing() = stub.fail(404, "THREAD_NOT_FOUND", "상담을 찾을 수 없습니다.")

    private fun authed(request: BackendStub.Request, write: Boolean, block: (Long) -> BackendStub.Response): BackendStub.Response {
        val user = userOf(request) ?: return stub.fail(401, "UNAUTHORIZED", "로그인이 필요합니다.")
        if (write && request.headers["x-chat-request"] != "1") return stub.fail(403, "FORBIDDEN", "잘못된 요청입니다.")
        return synchronized(this) { block(user) }
    }

    private fun json(thread: Thread): Map<String, Any?> = mapOf(
        "id" to thread.id,
        "source" to "APP",
        "status" to thread.status,
        "category" to thread.category,
        "subject" to thread.subject,
        "lastMessage" to thread.messages.lastOrNull()?.message.orEmpty(),
        "lastMessageAt" to thread.messages.lastOrNull()?.createdAt.orEmpty(),
        "unreadCount" to thread.unread(),
    )

    /** A user's message reads READ once staff wrote after it. */
    private fun json(thread: Thread, message: Message): Map<String, Any?> = mapOf(
        "id" to message.id,
        "senderType" to message.senderType,
        "senderName" to message.senderName,
        "message" to message.message,
        "createdAt" to message.createdAt,
        "status" to if (thread.messages.any { it.senderType == "STAFF" && it.id > message.id }) "READ" else "SENT",
    )

    private companion object {
        const val LIST_LIMIT = 100
    }
}

/*
 * Keeps the community screen's state in one StateFlow and drives reads and writes through
 * CommunityApi, turning HTTP failures into user messages. Every network call goes through request,
 * which refuses to start while busy, clears error and message, and resets busy when it ends. Feed
 * snapshots are cached per query key in feeds, so a later load with restore can show one without a
 * network call. Writes follow a draft protocol: input is saved through CommunityDraftStore, and
 * the outgoing body is stored as pending before it is sent. Pending is cleared only on success or
 * on a definitive server status, so an unconfirmed send can be retried with the same requestId.
 */
package com.synovia.callpointer.ui.plaza

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

// ── raw-JSON helpers ───────────────────────────────────────────────────────────

fun JsonObject.string(key: String): String =
    get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

/**
 * Returns true only for a present, non-null value whose asBoolean is true; a missing key or JSON
 * null gives false.
 */
fun JsonObject.flag(key: String): Boolean =
    get(key)?.takeIf { !it.isJsonNull }?.asBoolean == true

/**
 * The JVM name keeps this top-level function from clashing with the extension above, which
 * compiles to a static method with the same parameters.
 */
@JvmName("stringOf")
fun string(obj: JsonObject, key: String): String = obj.string(key)

@JvmName("flagOf")
fun flag(obj: JsonObject, key: String): Boolean = obj.flag(key)

/** Builds an action message with an op and an optional id. */
fun command(op: String, id: Long? = null): JsonObject =
    JsonObject().apply {
        addProperty("op", op)
        // When id is null the property is left out entirely, so command("x") carries only op.
        if (id != null) addProperty("id", id)
    }

/**
 * The token lambda supplies the bearer token for every call, and expectedOwner is sent with every
 * read and stamped onto each started draft.
 */
class CommunityViewModel(
    internal val api: CommunityApi,
    private val token: suspend () -> String?,
    private val drafts: CommunityDraftStore,
    internal val expectedOwner: Long = 1
) : ViewModel() {
    internal val mutable = MutableStateFlow(CommunityState())
    val state: StateFlow<CommunityState> = mutable.asStateFlow()
    /**
     * Starts from whatever the draft store held, so a half-written input survives the view model
     * being recreated.
     */
    val draft = MutableStateFlow(drafts.read())
    /**
     * True only while items hold a feed result; load caches the current state under the old query
     * only when this is set.
     */
    internal var loadedFeed = false
    internal val feeds = mutableMapOf<String, CommunityState>()
    internal var query = mapOf("view" to "feed")
    /**
     * Restores an unconfirmed submission from the stored draft's "pending" property; when that
     * property is missing, the value is null.
     */
    internal var pending: JsonObject? = draft.value.getAsJsonObject("pending")
    private var rankingPage = 0
    private var regionPage = 0
    private var roomRegion = "서울"

    /**
     * The page is left out of the key, so every page of one query shares a cache slot; for
     * example, view=feed with tag=x gives "feed|||x".
     */
    private fun feedKey(q: Map<String, String>) = listOf("view", "search", "type", "tag").joinToString("|") { q[it].orEmpty() }
    /**
     * Works on a copy and attaches pending under "pending", so the stored form carries both the
     * draft and the unconfirmed send without changing v.
     */
    private fun persisted(v: JsonObject) = v.deepCopy().also { value -> pending?.let { value.add("pending", it) } }
    /**
     * Returns false and sets an error if saving throws; callers treat false as a reason not to
     * send.
     */
    internal fun persist(v: JsonObject): Boolean = runCatching { drafts.save(v) }.onFailure { mutable.value = mutable.value.copy(error = "입력을 기기에 보관하지 못했습니다. 화면의 입력을 유지하며 전송하지 않습니다.") }.isSuccess

    private fun request(block: suspend () -> Unit) {
        // Only one request runs at a time; a call made while busy is dropped without any message.
        if (mutable.value.busy) return
        mutable.value = mutable.value.copy(busy = true, error = null, message = null)
        viewModelScope.launch {
            try {
                block()
            } catch (error: Exception) {
                // Cancellation is rethrown so a cancelled scope is not reported to the user as a
                // failure.
                if (error is CancellationException) throw error
                val http = error as? HttpException
                val status = http?.code()
                // Reads the server's "code" field from the error body; a non-HTTP error or an
                // unparsable body gives null.
                val code = runCatching { JsonParser.parseString(http?.response()?.errorBody()?.string()).asJsonObject.get("code")?.asString }.getOrNull()
                // Access problems or an unavailable service invalidate everything shown so far
                if (status == 401 || status == 403 || status == 404 || code == "COMMUNITY_NOT_READY") { feeds.clear(); loadedFeed = false; mutable.value = mutable.value.copy(items = emptyList(), detail = null, comments = emptyList(), featured = emptyList(), regional = emptyList(), hasMore = false, hasMoreComments = false) }
                // The server answered definitively, so the submission is no longer pending
                if (status == 400 || status == 401 || status == 403 || status == 404 || status == 409 || status == 429) { pending = null; val cleaned = draft.value.deepCopy().also { it.remove("pending") }; draft.value = cleaned; persist(cleaned) }
                // The server code is checked before the status, so a 403 with
                // COMMUNITY_ACCESS_DENIED gets the access message rather than the plain 403 one.
                val message = when {
                    code == "COMMUNITY_NOT_READY" -> "서비스 준비 중입니다. 기존 업무 기능은 계속 사용할 수 있습니다."
                    code == "COMMUNITY_ACCESS_DENIED" -> "현재 제한 개통 대상 계정이 아닙니다. 작성 중 입력은 보존했습니다."
                    status == 401 -> "서버 인증을 확인하지 못했습니다. 입력은 보존했습니다."
                    status == 403 -> "이 작업 권한이 없습니다."
                    status == 404 -> "기록을 볼 수 없거나 서버 기능이 아직 반영되지 않았습니다."
                    status == 409 -> "기록이 변경됐거나 같은 요청 내용이 다릅니다. 입력을 보존했습니다. 최신 기록을 확인해주세요."
                    status == 429 -> "요청이 많습니다. 잠시 후 다시 시도해주세요."
                    else -> "연결하지 못했습니다. 서버 반영 상태와 네트워크를 확인해주세요. 입력은 보존했습니다."
                }
                mutable.value = mutable.value.copy(error = message)
            } finally {
                // Runs on success, failure and cancellation alike, so busy never stays set after
                // the block ends.
                mutable.value = mutable.value.copy(busy = false)
            }
        }
    }

    /**
     * A null token throws here; with no HTTP status, request shows it as the generic connection
     * message.
     */
    internal suspend fun auth() = "Bearer ${token() ?: throw IllegalStateException("AUTH_REQUIRED")}"

    fun load(view: String = "feed", search: String = "", type: String = "", tag: String = "", more: Boolean = false, restore: Boolean = false) {
        if (mutable.value.busy) return
        val nextQuery = mapOf("view" to view, "search" to search, "type" to type, "tag" to tag)
        // Before switching queries, the current feed is stored under the old key without detail,
        // comments, busy or error.
        if (loadedFeed) feeds[feedKey(query)] = mutable.value.copy(detail = null, comments = emptyList(), busy = false, error = null)
        // With a cached snapshot, the state is restored with no request, and query takes the
        // cached page so a later more=true continues from it.
        if (restore) feeds[feedKey(nextQuery)]?.let {
            query = nextQuery + ("page" to it.page.toString())
            loadedFeed = true
            mutable.value = it
            return
        }
        // Stays false until a response arrives, so a failed load is never cached as a feed.
        loadedFeed = false
        if (!more) mutable.value = mutable.value.copy(items = emptyList(), detail = null, hasMore = false)
        request {
            // The page is derived from the state when the block runs; for example, a current page
            // of 2 with more=true asks for page 3, and without more it asks for page 0.
            val page = if (more) mutable.value.page + 1 else 0
            query = nextQuery + ("page" to page.toString())
            val json = api.read(auth(), query + ("expectedOwner" to expectedOwner.toString()))
            if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
            // The blocks view returns its rows under "blocks"; all other views use "posts".
            val incoming = json.getAsJsonArray(if (view == "blocks") "blocks" else "posts")?.map { it.asJsonObject }.orEmpty()
            loadedFeed = true
            val current = mutable.value
            // In more mode the new rows are appended and deduplicated by id, keeping the first
            // copy.
            mutable.value = current.copy(items = if (more) (current.items + incoming).distinctBy { it["id"].asLong } else incoming, detail = null, comments = emptyList(), hasMore = json.get("hasMore")?.asBoolean == true, page = page)
        }
    }

    /**
     * Reloads page 0 of the current query after a write and replaces items, dropping any later
     * pages that were loaded.
     */
    private suspend fun refreshFeed() {
        val next = query + ("page" to "0")
        val json = api.read(auth(), next + ("expectedOwner" to expectedOwner.toString()))
        if (!flag(json, "success")) throw IllegalStateException("Check failed.")
        loadedFeed = true
        val view = next["view"]
        mutable.value = mutable.value.copy(items = json.getAsJsonArray(if (view == "blocks") "blocks" else "posts")?.map { it.asJsonObject }.orEmpty(), hasMore = flag(json, "hasMore"), page = 0)
    }

    private suspend fun roomRead(section: String, page: Int = 0): JsonObject {
        // The region comes from the last rooms call, not from the section being read.
        val json = api.read(auth(), mapOf("view" to "rooms", "section" to section, "page" to page.toString(), "region" to roomRegion, "expectedOwner" to expectedOwner.toString()))
        if (!flag(json, "success")) throw IllegalStateException("Check failed.")
        return json
    }

    private fun roomRows(json: JsonObject) = json.getAsJsonArray("rooms")?.map { it.asJsonObject }.orEmpty()

    private suspend fun refreshRooms() {
        // The three reads run one after another; if any of them throws, the state is left
        // unchanged.
        val featured = roomRead("featured"); val ranking = roomRead("ranking"); val regional = roomRead("regional")
        rankingPage = 0; regionPage = 0
        val featuredRows = roomRows(featured)
        val rankingRows = roomRows(ranking)
        val regionalRows = roomRows(regional)
        val hasRanking = flag(ranking, "hasMore")
        val hasRegional = flag(regional, "hasMore")
        val regions = ranking.getAsJsonArray("regions")?.map { it.asString }
        // Ranking rows go into items, so loadedFeed is cleared to keep a later load from caching
        // room rows as a feed.
        loadedFeed = false
        mutable.value = mutable.value.copy(items = rankingRows, featured = featuredRows, regional = regionalRows, hasMore = hasRanking, regionalHasMore = hasRegional, regions = regions.orEmpty())
    }

    /**
     * With more null, all three sections are reloaded; "ranking" pages items, and any other value
     * pages the regional list.
     */
    fun rooms(region: String = "서울", more: String? = null) = request {
        roomRegion = region
        if (more == null) { refreshRooms(); return@request }
        // For example, with rankingPage at 1 this requests page 2; the counter is stored only
        // after the read succeeds.
        val page = (if (more == "ranking") rankingPage else regionPage) + 1
        val json = roomRead(more, page)
        if (more == "ranking") { rankingPage = page; mutable.value = mutable.value.copy(items = (mutable.value.items + roomRows(json)).distinctBy { string(it, "id") }, hasMore = flag(json, "hasMore")) }
        else { regionPage = page; mutable.value = mutable.value.copy(regional = (mutable.value.regional + roomRows(json)).distinctBy { string(it, "id") }, regionalHasMore = flag(json, "hasMore")) }
    }

    fun open(id: Long) = request { readDetail(id) }

    private suspend fun readDetail(id: Long) {
        val json = api.read(auth(), mapOf("view" to "detail", "id" to id.toString(), "expectedOwner" to expectedOwner.toString()))
        if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
        // The fresh post also replaces the matching row in items, so the list shows its latest
        // counts.
        mutable.value = mutable.value.copy(items = mutable.value.items.map { if (it["id"]?.asLong == id) json.getAsJsonObject("post") else it }, detail = json.getAsJsonObject("post"), comments = json.getAsJsonArray("comments")?.map { it.asJsonObject }.orEmpty(), hasMoreComments = json.get("hasMore")?.asBoolean == true)
    }

    fun moreComments() = request {
        // Does nothing when no post is open.
        val id = (mutable.value.detail?.get("id") ?: return@request).asLong
        // Comments are paged by the last loaded comment id; with no comments loaded, 0 is sent.
        val after = mutable.value.comments.lastOrNull()?.get("id")?.asLong ?: 0L
        val json = api.read(auth(), mapOf("view" to "detail", "id" to id.toString(), "after" to after.toString(), "expectedOwner" to expectedOwner.toString()))
        if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
        val incoming = json.getAsJsonArray("comments").map { it.asJsonObject }
        mutable.value = mutable.value.copy(comments = (mutable.value.comments + incoming).distinctBy { it["id"].asLong }, hasMoreComments = json.get("hasMore")?.asBoolean == true)
    }

    /**
     * Only leaves the post view; items and paging are kept, so the list reappears unchanged.
     */
    fun back() { mutable.value = mutable.value.copy(detail = null, comments = emptyList()) }

    fun supportHistory() = request {
        val json = api.read(auth(), mapOf("view" to "support", "expectedOwner" to expectedOwner.toString()))
        if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
        // Reports fill items, so loadedFeed is cleared to keep them from being cached as a feed.
        loadedFeed = false
        mutable.value = mutable.value.copy(items = json.getAsJsonArray("reports")?.map { it.asJsonObject }.orEmpty(), detail = null)
    }

    fun blocks() = load(view = "blocks")
    /**
     * Edits are ignored while busy; the stored copy carries pending alongside the new draft.
     */
    fun updateDraft(v: JsonObject) { if (mutable.value.busy) return; draft.value = v; persist(persisted(v)) }
    /**
     * Refuses while a send is pending or a draft with an op exists; the requestId is added only
     * once, so retries reuse it, and v itself is changed.
     */
    fun startDraft(v: JsonObject) { if (pending != null || draft.value.has("op")) { mutable.value = mutable.value.copy(error = "보관한 입력을 먼저 완료하거나 명시적으로 버려주세요."); return }; if (!v.has("requestId")) v.addProperty("requestId", UUID.randomUUID().toString()); v.addProperty("expectedOwner", expectedOwner); updateDraft(v) }

    fun submitDraft(done: () -> Unit) {
        if (mutable.value.busy) return
        // A retry resends the stored pending body unchanged; otherwise the draft is sent without
        // its "pending" property.
        val request = pending?.deepCopy() ?: draft.value.deepCopy().also { it.remove("pending") }
        pending = request
        // Pending is saved before anything is sent; if saving fails, the method returns without
        // sending and pending stays set.
        if (!persist(persisted(draft.value))) return
        request {
            val json = api.write(auth(), request)
            if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
            // Cached feeds may be stale after a write, so all of them are dropped.
            feeds.clear()
            pending = null; drafts.clear(); draft.value = JsonObject()
            mutable.value = mutable.value.copy(message = "접수되었습니다.")
            // done runs before the refresh below, so a failed refresh shows as an error after done
            // has been called.
            done()
            // Room ops reload rooms, ops containing "comment" reload the post named by postId or
            // the open post, and all other ops close the detail and reload the feed.
            if (string(request, "op").startsWith("room_")) refreshRooms()
            else if (string(request, "op").contains("comment")) readDetail((request.get("postId") ?: mutable.value.detail?.get("id") ?: return@request).asLong)
            else { mutable.value = mutable.value.copy(detail = null); refreshFeed() }
        }
    }

    fun action(body: JsonObject, detailId: Long? = null) {
        if (mutable.value.busy) return
        if (draft.value.has("op") || pending != null) { mutable.value = mutable.value.copy(error = "보관한 입력을 먼저 확인해주세요."); return }
        // The draft is started, copied and marked pending in one step, then persisted before
        // sending, just as in submitDraft.
        startDraft(body); val request = draft.value.deepCopy(); pending = request
        if (!persist(persisted(draft.value))) return
        request {
            val json = api.write(auth(), request)
            if (json.get("success")?.asBoolean != true) throw IllegalStateException("Check failed.")
            feeds.clear(); pending = null; drafts.clear(); draft.value = JsonObject()
            // When detailId is given, the open post is reloaded instead of returning to the feed.
            if (string(request, "op").startsWith("room_")) refreshRooms() else if (detailId != null) readDetail(detailId) else { mutable.value = mutable.value.copy(detail = null, message = "처리되었습니다."); refreshFeed() }
        }
    }

    /**
     * A pending send cannot be discarded, because its result on the server is still unknown.
     */
    fun discardDraft() { if (pending != null) { mutable.value = mutable.value.copy(error = "전송 결과가 미확인입니다. 같은 요청을 재시도해 먼저 확인해주세요."); return }; drafts.clear(); draft.value = JsonObject() }
    fun retryPending(done: () -> Unit) { if (pending != null) submitDraft(done) }
    fun hasPending() = pending != null
}

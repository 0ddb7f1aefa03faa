package com.synovia.callpointer.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synovia.callpointer.data.remote.chat.ChatApi
import com.synovia.callpointer.data.remote.chat.ChatCategory
import com.synovia.callpointer.data.remote.chat.ChatMessage
import com.synovia.callpointer.data.remote.chat.ChatThread
import com.synovia.callpointer.data.remote.chat.ChatWrite
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** 기존 목록과 새 목록을 합쳐 id 중복을 없애고(먼저 온 것 유지) id 오름차순으로 정렬. */
fun mergeChatMessages(old: List<ChatMessage>, fresh: List<ChatMessage>): List<ChatMessage> =
    (old + fresh).distinctBy { it.id }.sortedBy { it.id }

/** "CLOSED" 가 아니고, 본문이 비어 있지 않고 2000자(코드 포인트) 이하이며, 처리 중이 아닐 때 전송 가능. */
fun chatCanSend(status: String?, message: String, busy: Boolean): Boolean =
    status != "CLOSED" &&
        message.isNotBlank() &&
        message.codePointCount(0, message.length) <= 2000 &&
        !busy

/**
 * The consultation chat on ChatApi. token reads the stored session token; every call but
 * categories sends it as a bearer value. While the screen is not active nothing is marked read, so
 * staff replies count as unread; leaving the screen returns it to the thread list.
 */
class ChatViewModel(
    private val api: ChatApi,
    private val token: suspend () -> String?,
) : ViewModel() {
    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state.asStateFlow()

    @Volatile
    private var screenActive = false

    fun setScreenActive(active: Boolean) {
        screenActive = active
        if (!active) _state.update { it.copy(selected = null, messages = emptyList(), creating = false) }
    }

    /** The unread count always; categories, threads and the open thread only while the screen is open. */
    suspend fun refresh(screenOpen: Boolean) {
        try {
            val auth = auth()
            val unread = api.unread(auth).unreadCount
            _state.update { it.copy(unread = unread) }
            if (!screenOpen) return
            if (_state.value.categories.isEmpty()) loadCategories()
            val list = api.list(auth)
            _state.update { it.copy(threads = list.threads, limited = list.limited) }
            _state.value.selected?.let { loadThread(auth, it.id) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            if (screenOpen) _state.update { it.copy(error = errorText(error)) }
        }
    }

    /** "다시 시도": clears the error and loads again. */
    suspend fun dismissError() {
        _state.update { it.copy(error = null) }
        refresh(true)
    }

    fun newThread() {
        _state.update { it.copy(creating = true, selected = null, messages = emptyList(), draft = "", subject = "", category = "OTHER") }
        if (_state.value.categories.isEmpty()) viewModelScope.launch { runCatching { loadCategories() } }
    }

    fun selectCategory(category: ChatCategory) {
        _state.update { it.copy(category = category.id, subject = category.defaultSubject) }
    }

    fun subject(value: String) {
        _state.update { it.copy(subject = value) }
    }

    fun draft(value: String) {
        _state.update { it.copy(draft = value) }
    }

    fun open(thread: ChatThread) {
        _state.update { it.copy(selected = thread, messages = emptyList(), creating = false, draft = "") }
        viewModelScope.launch {
            runCatching { loadThread(auth(), thread.id) }
                .onFailure { error -> _state.update { it.copy(error = errorText(error)) } }
        }
    }

    /** Starts the consultation while creating (then back to the list), else sends to the open thread. */
    fun send() {
        val current = _state.value
        if (!chatCanSend(current.selected?.status, current.draft, current.busy)) return
        if (current.creating && current.subject.isBlank()) return
        _state.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            try {
                val auth = auth()
                val clientMessageId = UUID.randomUUID().toString()
                if (current.creating) {
                    api.create(auth, ChatWrite(message = current.draft, clientMessageId = clientMessageId, category = current.category, subject = current.subject.trim()))
                    val list = api.list(auth)
                    _state.update { it.copy(creating = false, draft = "", subject = "", category = "OTHER", threads = list.threads, limited = list.limited) }
                } else {
                    val threadId = current.selected?.id ?: return@launch
                    val sent = api.send(auth, ChatWrite(threadId = threadId, message = current.draft, clientMessageId = clientMessageId))
                    _state.update { state ->
                        if (state.selected?.id != threadId) state.copy(draft = "")
                        else state.copy(draft = "", messages = mergeChatMessages(state.messages, sent.messages))
                    }
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _state.update { it.copy(error = errorText(error)) }
            } finally {
                _state.update { it.copy(busy = false) }
            }
        }
    }

    private suspend fun auth(): String = "Bearer " + (token() ?: throw IllegalStateException("로그인이 필요합니다."))

    private suspend fun loadCategories() {
        val categories = api.categories().categories
        _state.update { it.copy(categories = categories) }
    }

    /** Fetches messages after the last one held and, while the screen is active, marks them read. */
    private suspend fun loadThread(auth: String, threadId: Long) {
        val after = _state.value.messages.lastOrNull()?.id ?: 0L
        val detail = api.detail(auth, threadId, after)
        var lastId = 0L
        _state.update { state ->
            if (state.selected?.id != threadId) return@update state
            val merged = mergeChatMessages(state.messages, detail.messages)
            lastId = merged.lastOrNull()?.id ?: 0L
            state.copy(selected = detail.thread ?: state.selected, messages = merged)
        }
        if (screenActive && lastId > 0 && detail.messages.any { it.senderType != "USER" }) {
            api.read(auth, ChatWrite(threadId = threadId, throughId = lastId))
            val unread = api.unread(auth).unreadCount
            _state.update { it.copy(unread = unread) }
        }
    }

    private fun errorText(error: Throwable): String = when (error) {
        is HttpException -> "상담 요청을 처리하지 못했습니다. (${error.code()})"
        is IOException -> "네트워크 연결을 확인해주세요."
        else -> error.message ?: "상담 정보를 불러오지 못했습니다."
    }
}

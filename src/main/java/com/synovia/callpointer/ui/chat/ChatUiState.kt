package com.synovia.callpointer.ui.chat

import com.synovia.callpointer.data.remote.chat.ChatCategory
import com.synovia.callpointer.data.remote.chat.ChatMessage
import com.synovia.callpointer.data.remote.chat.ChatThread

/**
 * Immutable screen state. Every field has a default, so ChatUiState() starts empty, with no thread
 * selected and category "OTHER".
 */
data class ChatUiState(
    val categories: List<ChatCategory> = emptyList(),
    val threads: List<ChatThread> = emptyList(),
    val selected: ChatThread? = null,
    val messages: List<ChatMessage> = emptyList(),
    val creating: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    /** 미확인 답변 수. */
    val unread: Int = 0,
    val draft: String = "",
    val subject: String = "",
    val category: String = "OTHER",
    /** 등록 한도 도달 여부. */
    val limited: Boolean = false,
)

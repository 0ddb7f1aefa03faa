package com.synovia.callpointer.data.remote.chat

/**
 * This one envelope serves every endpoint. success is the only field without a default.
 */
data class ChatResponse(
    val success: Boolean,
    val categories: List<ChatCategory> = emptyList(),
    val threads: List<ChatThread> = emptyList(),
    val thread: ChatThread? = null,
    val messages: List<ChatMessage> = emptyList(),
    val threadId: Long = 0,
    val unreadCount: Int = 0,
    val hasMore: Boolean = false,
    val limited: Boolean = false
)

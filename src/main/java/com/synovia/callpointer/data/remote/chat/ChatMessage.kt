package com.synovia.callpointer.data.remote.chat

/**
 * createdAt stays a raw string; nothing here parses it.
 */
data class ChatMessage(
    val id: Long,
    val senderType: String,
    val message: String,
    val createdAt: String
)

package com.synovia.callpointer.data.remote.chat

/**
 * createdAt stays a raw string; nothing here parses it. status tells the user's own messages as
 * SENT or READ.
 */
data class ChatMessage(
    val id: Long,
    val senderType: String,
    val senderName: String,
    val message: String,
    val status: String,
    val createdAt: String
)

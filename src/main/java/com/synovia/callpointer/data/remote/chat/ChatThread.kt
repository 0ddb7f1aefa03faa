/*
 * Holds one chat thread summary; every field has a default, so it builds without arguments.
 */
package com.synovia.callpointer.data.remote.chat

data class ChatThread(
    val id: Long = 0L,
    val source: String = "",
    val status: String = "",
    val category: String = "",
    val subject: String = "",
    val lastMessage: String = "",
    val lastMessageAt: String = "",
    val unreadCount: Int = 0
)

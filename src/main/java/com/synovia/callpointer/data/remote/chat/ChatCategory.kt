package com.synovia.callpointer.data.remote.chat

/** One consultation category as the chat endpoints send it. */
data class ChatCategory(
    val id: String = "OTHER",
    val defaultSubject: String = "",
)

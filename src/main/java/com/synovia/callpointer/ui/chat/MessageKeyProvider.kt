/*
 * Turns a per-message key function into a key lookup by index over a fixed list.
 */
package com.synovia.callpointer.ui.chat

import com.synovia.callpointer.data.remote.chat.ChatMessage

private class MessageKeyProvider(
    private val key: (ChatMessage) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

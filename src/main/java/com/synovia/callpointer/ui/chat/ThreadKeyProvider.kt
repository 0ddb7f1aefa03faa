/*
 * Turns a per-thread key function into a key lookup by index over a fixed list.
 */
package com.synovia.callpointer.ui.chat

import com.synovia.callpointer.data.remote.chat.ChatThread

private class ThreadKeyProvider(
    private val key: (ChatThread) -> Any,
    private val items: List<ChatThread>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Renders the thread at the given index as a full-width, clickable outlined card whose body is
 * built from that thread and the shared UI state.
 */
package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxWidth

import com.synovia.callpointer.data.remote.chat.ChatThread

private class ThreadItem(
    private val items: List<ChatThread>,
    private val vm: ChatViewModel,
    private val state: State<ChatUiState>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val thread = items[index]
        // Keyed on vm and thread so the click lambda is recreated only when one of them changes.
        val onClick = remember(vm, thread) { threadClick(vm, thread) }
        OutlinedCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            ThreadCardContent(thread, state)
        }
    }
}

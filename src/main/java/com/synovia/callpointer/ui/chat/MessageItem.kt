/*
 * Draws the chat message at the given index as a bubble inside a full-width row. The sender type
 * alone decides which side the bubble sits on and its background color.
 */
package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.synovia.callpointer.data.remote.chat.ChatMessage

private class MessageItem(
    private val items: List<ChatMessage>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val message = items[index]
        // Messages sent by the user are aligned to the end and use the primary container color
        val isUser = message.senderType == "USER"
        // Filling the full width gives the arrangement room to push user bubbles to the end edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Surface(
                modifier = Modifier.widthIn(max = 320.dp),
                shape = MaterialTheme.shapes.medium,
                color = if (isUser) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            ) {
                MessageBubbleContent(message)
            }
        }
    }
}

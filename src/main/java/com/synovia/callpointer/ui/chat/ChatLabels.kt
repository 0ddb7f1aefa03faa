package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.synovia.callpointer.data.remote.chat.ChatCategory
import com.synovia.callpointer.data.remote.chat.ChatMessage
import com.synovia.callpointer.data.remote.chat.ChatThread

@Composable internal fun LazyItemScope.categoryIntro() = ComposableSingletons.newThreadTitle(this)

@Composable internal fun LazyItemScope.categoryHint() = ComposableSingletons.inquiryTypeLabel(this)

@Composable internal fun subjectLabel() = ComposableSingletons.subjectLabel()

@Composable internal fun draftLabel() = ComposableSingletons.messageLabel()

@Composable internal fun LazyItemScope.categoryEnd() = ComposableSingletons.sensitiveInfoNotice(this)

@Composable internal fun RowScope.newThreadLabel() = ComposableSingletons.newThreadButtonLabel(this)

@Composable internal fun RowScope.errorRetryLabel() = ComposableSingletons.retryButtonLabel(this)

@Composable internal fun LazyItemScope.emptyThreadsPlaceholder() = ComposableSingletons.emptyHistoryText(this)

@Composable internal fun LazyItemScope.limitedNotice() = ComposableSingletons.recentLimitNotice(this)

/** The delivery state of one of the user's own messages; other values show nothing. */
@Composable
internal fun messageStatusLabel(status: String) {
    val text = when (status) {
        "READ" -> "읽음"
        "SENT" -> "전송됨"
        else -> return
    }
    Text(text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

internal fun chatState(state: State<ChatUiState>): ChatUiState = state.value

/** Picking a category selects it and fills the subject with its default. */
internal fun categoryClick(vm: ChatViewModel, category: ChatCategory): () -> Unit = { vm.selectCategory(category) }

internal fun threadClick(vm: ChatViewModel, thread: ChatThread): () -> Unit = { vm.open(thread) }

@Composable
internal fun CategoryLabel(category: ChatCategory) {
    Text(category.title())
}

@Composable
internal fun ThreadCardContent(thread: ChatThread, state: State<ChatUiState>) {
    val selected = chatState(state).selected?.id == thread.id
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(thread.subject, fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Bold)
        if (thread.lastMessage.isNotEmpty()) Text(thread.lastMessage, maxLines = 1)
        if (thread.unreadCount > 0) Text("미읽음 ${thread.unreadCount}", color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
internal fun MessageBubbleContent(message: ChatMessage) {
    Column(modifier = Modifier.padding(10.dp)) {
        Text(message.senderName, style = MaterialTheme.typography.labelMedium)
        Text(message.message)
        if (message.senderType == "USER") messageStatusLabel(message.status)
    }
}

/*
 * Renders a chat support screen from a view model's state in one of three modes: picking a
 * category and subject for a new thread, listing existing threads, or reading one thread's
 * messages. The mode comes from `state.creating` first, then from whether `state.selected` is
 * null. User input flows back through view model calls such as `subject`, `draft`, `send` and
 * `newThread`, and the screen redraws when the collected state changes. A shared composer at the
 * bottom serves both creation and thread modes, unless the selected thread's status is "CLOSED".
 */
package com.synovia.callpointer.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch

/**
 * Any status other than the two known values, null included, falls to the last label, so an
 * unknown status is shown the same as a finished one.
 */
private fun statusName(s: String?): String = when (s) {
    "WAITING" -> "대기"
    "ACTIVE" -> "상담중"
    else -> "완료"
}

@Composable
fun ChatScreen(vm: ChatViewModel, modifier: Modifier = Modifier) {
    val state by vm.state.collectAsStateWithLifecycle()
    val scope = androidx.compose.runtime.rememberCoroutineScope()
    // Remembered outside the mode branches, so this one scroll state outlives switches between
    // modes while `ChatScreen` stays in composition.
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    Column(modifier = modifier.fillMaxSize().imePadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The error row sits above whichever mode is shown, and the button's action runs in the
        // screen's coroutine scope.
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = { scope.launch { vm.dismissError() } }) { errorRetryLabel() }
        }

        // Creation mode wins even when a thread is also selected.
        if (state.creating) {
            val categories = state.categories
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item { categoryIntro() }
                item { categoryHint() }
                items(categories.size) { index ->
                    val category = categories[index]
                    ElevatedCard(
                        onClick = categoryClick(vm, category),
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.elevatedCardColors(
                            containerColor = if (state.subject == category.defaultSubject) {
                                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)
                            } else {
                                MaterialTheme.colorScheme.surface
                            },
                        ),
                    ) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(
                                text = category.title(),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold,
                            )
                            Text(
                                text = category.label(),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
                item {
                    OutlinedTextField(
                        value = state.subject,
                        onValueChange = { if (it.length <= 120) vm.subject(it) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { subjectLabel() },
                    )
                }
                item { categoryEnd() }
            }
        } else if (state.selected == null) {
            Button(onClick = vm::newThread) { newThreadLabel() }
            Text("진행 중 상담 / 이전 상담 · 미읽음 ${state.unread}")
            val threads = state.threads
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The placeholder is shown only when the list is empty, and the thread items
                // follow it.
                if (threads.isEmpty()) {
                    item { emptyThreadsPlaceholder() }
                }
                // Keys come from thread ids, so ids must be unique within the list, because
                // LazyColumn rejects duplicate keys.
                items(threads.size, key = { index -> threads[index].id }) { index ->
                    val t = threads[index]
                    OutlinedCard(onClick = threadClick(vm, t), modifier = Modifier.fillMaxWidth()) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(t.subject, fontWeight = FontWeight.Bold)
                            Text(statusName(t.status))
                        }
                    }
                }
                // The limited notice is added after the last thread.
                if (state.limited) item { limitedNotice() }
            }
        } else {
            // This branch runs only after the null check above, which is what the `!!` relies on.
            Text(state.selected!!.subject, style = MaterialTheme.typography.titleLarge)
            Text(statusName(state.selected!!.status))
            val messageCount = state.messages.size
            // Follow new messages only while the list is already near its end.
            LaunchedEffect(messageCount) {
                if (state.messages.isNotEmpty()) {
                    val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                    if (last >= state.messages.size - 4) {
                        listState.animateScrollToItem(state.messages.lastIndex)
                    }
                }
            }
            val messages = state.messages
            LazyColumn(modifier = Modifier.weight(1f), state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(messages.size, key = { index -> messages[index].id }) { index ->
                    val message = messages[index]
                    // Only messages with sender type "USER" are right-aligned, tinted and given a
                    // status line.
                    val outgoing = message.senderType == "USER"
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = if (outgoing) Alignment.End else Alignment.Start,
                    ) {
                        ElevatedCard(colors = CardDefaults.elevatedCardColors(containerColor = if (outgoing) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface)) {
                            Column(modifier = Modifier.padding(10.dp)) {
                                Text(message.senderName, style = MaterialTheme.typography.labelMedium)
                                Text(message.message)
                                if (outgoing) messageStatusLabel(message.status)
                            }
                        }
                    }
                }
            }
        }

        if (state.creating || state.selected != null) {
            val selected = state.selected
            // During creation `selected` is null, so the composer is shown there; a closed thread
            // replaces it with a notice.
            if (selected?.status == "CLOSED") {
                Text("완료된 상담입니다. 새 문의는 새 상담으로 시작해주세요.")
            } else {
                // The limit counts code points, so an emoji made of two UTF-16 units counts as
                // one. As with the subject, an edit over 2000 is dropped. The field is disabled
                // while `busy` is true.
                OutlinedTextField(state.draft, onValueChange = { if (it.codePointCount(0, it.length) <= 2000) vm.draft(it) }, modifier = Modifier.fillMaxWidth(), enabled = !state.busy, label = { draftLabel() }, maxLines = 4)
                // In creation mode, sending also needs a non-blank subject.
                val canSend = chatCanSend(state.selected?.status, state.draft, state.busy) && (!state.creating || state.subject.isNotBlank())
                Button(onClick = vm::send, enabled = canSend, modifier = Modifier.align(Alignment.End)) {
                    // `busy` takes priority over `creating` when choosing the button label.
                    Text(
                        when {
                            state.busy -> "전송 중…"
                            state.creating -> "상담 시작"
                            else -> "전송"
                        },
                    )
                }
            }
        }
    }
}

package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject

@Composable
private fun PlazaRefreshItem(
    model: CommunityViewModel,
    query: MutableState<String>,
    type: MutableState<String>,
    tag: MutableState<String>,
    sort: MutableState<String>,
    state: State<CommunityState>,
) {
    // Disabled while busy, so taps cannot start overlapping loads; the current query, type, tag
    // and sort values are sent unchanged.
    OutlinedButton(
        onClick = { model.load(query.value, type.value, tag.value, sort.value, true) },
        enabled = !state.value.busy,
    ) { Text("새로고침") }
}

@Composable
private fun PlazaDetailHeaderItem(
    post: JsonObject,
    onBack: () -> Unit,
) {
    TextButton(onClick = onBack) { Text("목록으로") }
    Text(post.string("title"), style = MaterialTheme.typography.headlineSmall)
    Text(post.string("nickname"))
    Text(post.string("body"))
}

@Composable
private fun PlazaDetailMarkItem(
    model: CommunityViewModel,
    postId: Long,
    post: JsonObject,
    state: State<CommunityState>,
) {
    // Each mark sends the inverse of the post's current flag, with postId going both into the
    // command and to action.
    Row {
        // Own posts cannot be marked helpful.
        TextButton(
            onClick = {
                val command = command("mark", postId)
                command.addProperty("kind", "HELPFUL")
                command.addProperty("enabled", !post.flag("helpful"))
                model.action(command, postId)
            },
            enabled = !state.value.busy && !post.flag("mine"),
        ) { Text("도움됐어요 " + post.string("helpfulCount")) }
        // Sends the opposite of the current bookmarked flag, so each tap toggles it; the label
        // reads the same flag.
        TextButton(
            onClick = {
                val command = command("mark", postId)
                command.addProperty("kind", "BOOKMARK")
                command.addProperty("enabled", !post.flag("bookmarked"))
                model.action(command, postId)
            },
            enabled = !state.value.busy,
        ) { Text(if (post.flag("bookmarked")) "북마크 해제" else "북마크") }
    }
}

@Composable
private fun PlazaDetailActionsItem(
    model: CommunityViewModel,
    post: JsonObject,
    postId: Long,
    visible: MutableState<Boolean>,
) {
    // The callback opens the editor by setting visible to true.
    CommunityItemActions(model, post, false, postId) { visible.value = true }
}

@Composable
private fun PlazaCommentButtonItem(
    model: CommunityViewModel,
    postId: Long,
    visible: MutableState<Boolean>,
    state: State<CommunityState>,
) {
    // The draft is started before the editor becomes visible, so it opens with postId already set.
    Button(
        onClick = {
            val command = command("comment")
            command.addProperty("postId", postId)
            model.startDraft(command)
            visible.value = true
        },
        enabled = !state.value.busy,
    ) { Text("댓글 쓰기") }
}

// Stable list key for a comment row.
private fun commentKey(it: JsonObject): Any = it.get("id").asLong

@Composable
private fun PlazaMoreItem(
    state: State<CommunityState>,
    onMore: () -> Unit,
) {
    // Disabled while busy, so onMore is not called again mid-operation.
    TextButton(onClick = onMore, enabled = !state.value.busy) { Text("더 보기") }
}

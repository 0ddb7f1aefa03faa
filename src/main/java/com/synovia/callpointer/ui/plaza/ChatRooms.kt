package com.synovia.callpointer.ui.plaza

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject
import com.synovia.callpointer.ui.plaza.`ComposableSingletons$ChatRoomsScreenKt` as Labels

// Room fields read here: id, title, link, region, intro, heartCount, liked, mine, revision.

internal fun screenState(s: State<CommunityState>): CommunityState = s.value

internal fun setRemove(remove: MutableState<JsonObject?>, room: JsonObject) { remove.value = room }

/** An edit draft of the room, seeded with its current fields and revision. */
internal fun roomEdit(room: JsonObject): JsonObject = command("room_edit", room.get("id").asLong).apply {
    listOf("title", "link", "region", "intro").forEach { addProperty(it, string(room, it)) }
    add("revision", room.get("revision"))
}

/** Opens the room's invitation link; a link nothing can open is reported in linkError. */
internal fun openChatRoom(context: Context, linkError: MutableState<String?>, room: JsonObject) {
    linkError.value = null
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(string(room, "link"))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        linkError.value = "방 링크를 열 수 없습니다."
    }
}

internal class OpenLinkAction(private val room: JsonObject, private val context: Context, private val linkError: MutableState<String?>) : () -> Unit {
    override fun invoke() = openChatRoom(context, linkError, room)
}

/** The heart: sends the opposite of the room's liked flag. */
internal class RoomClickAction(private val model: CommunityViewModel, private val room: JsonObject) : () -> Unit {
    override fun invoke() = model.action(command("room_heart", room.get("id").asLong).apply { addProperty("enabled", !flag(room, "liked")) })
}

internal class EditRoomAction(private val model: CommunityViewModel, private val room: JsonObject, private val editing: MutableState<JsonObject?>) : () -> Unit {
    override fun invoke() {
        model.startDraft(roomEdit(room))
        editing.value = room
    }
}

internal class RemoveRoomAction(private val room: JsonObject, private val remove: MutableState<JsonObject?>) : () -> Unit {
    override fun invoke() = setRemove(remove, room)
}

@Composable
fun RoomRow(room: JsonObject, busy: Boolean, rank: Int?, onOpen: () -> Unit, onHeart: () -> Unit, onEdit: () -> Unit, onRemove: () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text((if (rank != null) "${rank}위 · " else "") + string(room, "title"), style = MaterialTheme.typography.titleMedium)
            Text("${string(room, "region")} · ${string(room, "intro")}", style = MaterialTheme.typography.bodySmall)
            Row {
                TextButton(onOpen, content = Labels.openRoomButtonLabel)
                TextButton(onHeart, enabled = !busy) { Text((if (flag(room, "liked")) "♥ " else "♡ ") + string(room, "heartCount")) }
                if (flag(room, "mine")) {
                    TextButton(onEdit, enabled = !busy, content = Labels.editButtonLabel)
                    TextButton(onRemove, enabled = !busy, content = Labels.removeButtonLabel)
                }
            }
        }
    }
}

/** Tab 6 of the plaza: featured, ranked and regional open-chat rooms, with the room form. */
@Composable
fun ChatRoomsScreen(model: CommunityViewModel) {
    val state = model.state.collectAsState()
    val draft = model.draft.collectAsState()
    val context = LocalContext.current
    val region = remember { mutableStateOf("서울") }
    val editing = remember { mutableStateOf(false) }
    val editingRoom = remember { mutableStateOf<JsonObject?>(null) }
    val linkError = remember { mutableStateOf<String?>(null) }
    val remove = remember { mutableStateOf<JsonObject?>(null) }
    LaunchedEffect(model) { model.rooms(region.value) }
    val current = screenState(state)
    val close = { editing.value = false; editingRoom.value = null }
    LazyColumn(
        Modifier.fillMaxSize().testTag("chat-rooms"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(content = Labels.rankingTitle)
        if (current.busy) item(content = Labels.loadingBar)
        (current.error ?: linkError.value)?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        current.message?.let { item { Text(it, color = MaterialTheme.colorScheme.primary) } }
        if (editing.value || editingRoom.value != null) {
            val room = draft.value
            item(content = Labels.publicInfoNotice)
            listOf("title" to "방 이름", "link" to "초대 링크", "region" to "지역", "intro" to "소개").forEach { (key, label) ->
                item {
                    OutlinedTextField(
                        string(room, key),
                        { model.updateDraft(room.deepCopy().apply { addProperty(key, it) }) },
                        Modifier.fillMaxWidth(),
                        label = { Text(label) },
                    )
                }
            }
            item {
                Row {
                    if (model.hasPending()) {
                        TextButton({ model.retryPending(close) }, enabled = !current.busy, content = Labels.retrySameRequestButtonLabel)
                    } else {
                        Button({ model.submitDraft(close) }, enabled = !current.busy, content = Labels.saveButtonLabel)
                        TextButton({ model.discardDraft(); close() }, enabled = !current.busy, content = Labels.discardDraftButtonLabel)
                    }
                    TextButton(close, content = Labels.closeKeepDraftButtonLabel)
                }
            }
            return@LazyColumn
        }
        item {
            Row {
                TextButton({ model.rooms(region.value) }, enabled = !current.busy, content = Labels.refreshButtonLabel)
                TextButton({
                    if (!draft.value.has("op")) model.startDraft(command("room_create").apply { addProperty("region", region.value) })
                    editing.value = true
                }, enabled = !current.busy) { Text("카톡방 등록") }
            }
        }
        if (current.featured.isEmpty()) item(content = Labels.noFeaturedRoomsText)
        items(current.featured.size) { ChatRoomsAdminRowItem(current.featured, context, model, editingRoom, state, linkError, remove)(this, it) }
        item(content = Labels.trendingRoomsTitle)
        if (current.items.isEmpty()) item(content = Labels.noRoomsText)
        items(current.items.size) { ChatRoomsRowItem(current.items, context, model, editingRoom, state, linkError, remove)(this, it) }
        if (current.hasMore) item { TextButton({ model.rooms(region.value, "ranking") }, enabled = !current.busy, content = Labels.moreRankingButtonLabel) }
        item {
            LazyRow {
                items(current.regions.size) {
                    val name = current.regions[it]
                    FilterChip(name == region.value, { region.value = name; model.rooms(name) }, { Text(name) }, enabled = !current.busy)
                }
            }
        }
        if (current.regional.isEmpty()) item(content = Labels.noRegionalRoomsText)
        items(current.regional.size) { RoomItemContent(this, it, current.regional, context, model, editing, state, linkError, remove) }
        if (current.regionalHasMore) item { TextButton({ model.rooms(region.value, "regional") }, enabled = !current.busy, content = Labels.moreRegionalButtonLabel) }
    }
    remove.value?.let { room ->
        AlertDialog(
            onDismissRequest = { remove.value = null },
            confirmButton = {
                TextButton({
                    remove.value = null
                    model.action(command("room_delete", room.get("id").asLong).apply { add("revision", room.get("revision")) })
                }, content = Labels.removeConfirmButtonLabel)
            },
            dismissButton = { TextButton({ remove.value = null }, content = Labels.cancelButtonLabel) },
            title = Labels.removeConfirmTitle,
            text = Labels.removeConfirmText,
        )
    }
}

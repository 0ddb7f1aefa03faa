/*
 * Builds one room row's callbacks, each bound to the room at index i, and passes them with the
 * screen's busy flag to RoomRow.
 */
package com.synovia.callpointer.ui.plaza

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.google.gson.JsonObject

// Renders one room row of the list with its open, heart, edit and remove actions.
@Composable
fun RoomItemContent(
    scope: LazyItemScope,
    i: Int,
    items: List<JsonObject>,
    context: Context,
    model: CommunityViewModel,
    editing: MutableState<Boolean>,
    s: State<CommunityState>,
    linkError: MutableState<String?>,
    remove: MutableState<JsonObject?>,
) {
    // i must be a valid index into items, and every callback below captures this room.
    val room = items[i]
    val busy = screenState(s).busy
    val onOpen = { openChatRoom(context, linkError, room) }
    // Toggles the like by sending enabled as the opposite of the room's current liked flag.
    val onHeart = {
        val request =
            command(
                "room_heart",
                room.get("id").asLong,
            )
        request.addProperty("enabled", !flag(room, "liked"))
        model.action(request)
    }
    // Loads the room into the model's draft before switching the screen to edit mode.
    val onEdit = {
        model.startDraft(roomEdit(room))
        setEditing(editing, true)
    }
    val onRemove = { setRemove(remove, room) }
    RoomRow(room, busy, null, onOpen, onHeart, onEdit, onRemove)
}

/*
 * Renders one ranked entry of a lazy room list. The room is picked from items by index, and its
 * rank comes from searching the full list held in the screen state. RoomRow then gets the room,
 * the busy flag, the rank and four remembered actions. Both state reads happen during composition,
 * so a change to busy or to the list recomposes the row.
 */
package com.synovia.callpointer.ui.plaza

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

internal class ChatRoomsRowItem(
    private val items: List<JsonObject>,
    private val context: Context,
    private val model: CommunityViewModel,
    private val editingState: MutableState<JsonObject?>,
    private val screenState: State<CommunityState>,
    private val linkErrorState: MutableState<String?>,
    private val removeState: MutableState<JsonObject?>
) {
    @Composable
    operator fun invoke(
        receiver: LazyItemScope,
        it: Int
    ) {
        val room = items[it]
        val busy = screenState.value.busy
        // 1-based rank of the room within the full room list
        val position = screenState.value.items.indexOf(room) + 1
        val onOpenLink = remember(context, room) { OpenLinkAction(room, context, linkErrorState) }
        val onJoin = remember(model, room) { RoomClickAction(model, room) }
        val onEdit = remember(model, room, editingState) { EditRoomAction(model, room, editingState) }
        val onRemove = remember(room) { RemoveRoomAction(room, removeState) }
        // The position is 0 when the room is missing from the screen list, because indexOf gives
        // -1; a room at index 2 gets position 3.
        RoomRow(room, busy, position, onOpenLink, onJoin, onEdit, onRemove)
    }
}

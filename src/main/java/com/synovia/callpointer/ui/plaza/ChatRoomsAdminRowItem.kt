/*
 * Renders one entry of a lazy room list. It picks the room by index from the list given at
 * construction, draws a label above it, and passes RoomRow the room, the screen's busy flag and
 * four remembered actions. Those actions are built from the view model, the context and the shared
 * states for link errors, editing and removal.
 */
package com.synovia.callpointer.ui.plaza

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

// Row of the admin-recommended rooms section: a label above the room row, without a rank.
internal class ChatRoomsAdminRowItem(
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
        // The index comes from the lazy list and must be inside items, or the lookup throws.
        val room = items[it]
        Text(
            text = "관리자 추천",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelSmall
        )
        // Reading screenState.value during composition makes this row recompose whenever the busy
        // flag changes.
        val busy = screenState.value.busy
        // The remember keys decide when an action is rebuilt; for example, onRemove is rebuilt
        // only when room changes.
        val onOpenLink = remember(context, room) { OpenLinkAction(room, context, linkErrorState) }
        val onJoin = remember(model, room) { RoomClickAction(model, room) }
        val onEdit = remember(model, room, editingState) { EditRoomAction(model, room, editingState) }
        val onRemove = remember(room) { RemoveRoomAction(room, removeState) }
        // Null position means admin rows show no rank.
        RoomRow(room, busy, null, onOpenLink, onJoin, onEdit, onRemove)
    }
}

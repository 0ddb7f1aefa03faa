package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.google.gson.JsonObject

// The CommunityItemActions composable lays out the action buttons for a plaza item
// and the delete confirmation dialog.
@Composable
private fun CommunityItemActions(model: CommunityViewModel, item: JsonObject, comment: Boolean, postId: Long, edit: () -> Unit) {
    // The item must hold a numeric "id"; without one, this line fails before anything is drawn.
    val id = item["id"].asLong
    val showDelete = remember { mutableStateOf(false) }
    Column {
        if (flag(item, "mine")) {
            Row {
                // The remember keys list every value the handler captures, so a changed item or id
                // builds a new handler instead of reusing a stale one.
                TextButton(
                    onClick = remember(model, comment, id, item, edit) { { mineEditAction(model, comment, id, edit, item) } }
                ) { Text("수정") }
                TextButton(onClick = remember { { showDelete.value = true } }) { Text("삭제") }
            }
        } else {
            Column {
                Row {
                    TextButton(onClick = remember(model, id, comment, edit) { { otherEditAction(model, id, edit, comment) } }) { Text("수정 요청") }
                    TextButton(onClick = remember(model, id, comment) { { otherReportAction(model, id, comment) } }) { Text("신고") }
                }
                // Only shown for posts, not for comments
                if (!comment) {
                    TextButton(onClick = remember(model, id, edit) { { otherBlockAction(model, id, edit) } }) { Text("차단") }
                }
            }
        }
    }
    // The dialog can only be opened by the delete button, so it appears only for the user's own
    // items; dismissing it resets the flag.
    if (showDelete.value) {
        AlertDialog(
            onDismissRequest = remember { { showDelete.value = false } },
            confirmButton = { deleteDialogContent(model, comment, id, item, postId, showDelete) },
            dismissButton = { dialogDismissContent(showDelete) },
            title = { Text("삭제 확인") },
            text = { Text("정말 삭제하시겠습니까? 되돌리기는 아직 없습니다.") }
        )
    }
}

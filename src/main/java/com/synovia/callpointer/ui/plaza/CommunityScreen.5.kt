package com.synovia.callpointer.ui.plaza

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

/**
 * Own items get edit and delete; others get report, block and report-user.
 */
@Composable
fun CommunityItemActions(
    model: CommunityViewModel,
    item: JsonObject,
    id: Long,
    postId: Long,
    authorId: Long,
    isComment: Boolean,
    mine: Boolean,
    onOpenEditor: () -> Unit
) {
    // Kept per item in composition, so an open dialog is lost if the item leaves composition.
    var confirmDelete by remember { mutableStateOf(false) }
    Row {
        if (mine) {
            // Seeds the draft with the item's revision and current text so the editor opens
            // prefilled.
            TextButton(onClick = {
                val draft = command(if (isComment) "edit_comment" else "edit_post", id)
                draft.add("revision", item.get("revision"))
                draft.addProperty("body", string(item, "body"))
                // Comments only carry a body; posts also keep their title, tags and type
                if (!isComment) {
                    draft.addProperty("title", string(item, "title"))
                    draft.addProperty("tags", string(item, "tags"))
                    draft.addProperty("type", string(item, "type"))
                }
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc218\uc815")
            }
            TextButton(onClick = { confirmDelete = true }) {
                Text("\uc0ad\uc81c")
            }
        } else {
            TextButton(onClick = {
                val draft = command("report", id)
                draft.addProperty("targetKind", if (isComment) "COMMENT" else "POST")
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc2e0\uace0")
            }
            // Blocking goes straight to action, with no editor or confirmation.
            TextButton(onClick = {
                val block = command("block", id)
                block.addProperty("targetKind", if (isComment) "COMMENT" else "POST")
                model.action(block)
            }) {
                Text("\ucc28\ub2e8")
            }
            // Targets authorId rather than the item id, with targetKind USER.
            TextButton(onClick = {
                val draft = command("report", authorId)
                draft.addProperty("targetKind", "USER")
                model.startDraft(draft)
                onOpenEditor()
            }) {
                Text("\uc0ac\uc6a9\uc790 \uc2e0\uace0")
            }
        }
    }
    // The delete sends the item's revision; comments also pass postId to action, while posts pass
    // null.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    val delete = command(if (isComment) "delete_comment" else "delete_post", id)
                    delete.add("revision", item.get("revision"))
                    model.action(delete, if (isComment) postId else null)
                }) {
                    Text("\uc0ad\uc81c")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) {
                    Text("\ucde8\uc18c")
                }
            }
        )
    }
}

@Composable
fun CommunityEditor(model: CommunityViewModel, onClose: () -> Unit, modifier: Modifier = Modifier) {
    val draft by model.draft.collectAsState()
    val uiState by model.state.collectAsState()
    val op = string(draft, "op")
    // The draft's op decides the whole layout, including the submit tag and label.
    val isSupport = op == "support"
    val isReport = op == "report"

    fun change(key: String, value: String) {
        // Copies before editing so the draft instance held as state is never mutated in place, and
        // each keystroke hands a new object to updateDraft.
        model.updateDraft(draft.deepCopy().apply { addProperty(key, value) })
    }

    if (isSupport) {
        Column(modifier.padding(16.dp)) {
            Text("\ube44\uacf5\uac1c \uc9c0\uc6d0 \uc2e0\uace0\ub294 \uc774\ubc88 \ubc84\uc804\uc5d0\uc11c \uc81c\uacf5\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.")
            TextButton(onClose) {
                Text("\ub2eb\uae30")
            }
        }
        // Returns before BackHandler is registered, so a support draft only closes through its
        // button, not through system back.
        return
    }
    // Back closes the editor while it is shown, instead of leaving the screen.
    BackHandler { onClose() }
    LazyColumn(
        modifier.fillMaxSize().imePadding().navigationBarsPadding().testTag("community-editor"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(key = "editor-fields") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Report drafts show only the body field.
                if (!isReport) {
                    OutlinedTextField(string(draft, "title"), { change("title", it) }, Modifier.fillMaxWidth())
                }
                OutlinedTextField(string(draft, "body"), { change("body", it) }, Modifier.fillMaxWidth())
            }
        }
        item(key = "editor-actions") {
            Row(Modifier.fillMaxWidth(), Arrangement.End) {
                TextButton(onClose) {
                    Text("\ucde8\uc18c")
                }
                // Submits the draft exactly as held in state.
                Button(
                    onClick = { model.action(draft) },
                    modifier = Modifier.testTag(if (isReport) "report-submit" else "publish")
                ) {
                    Text(if (isReport) "\uc2e0\uace0" else "\ub4f1\ub85d")
                }
            }
        }
    }
}

/*
 * Renders one card in the post view: a column padded by 12 dp that holds the item's nickname and
 * body text, followed by its action row. CommunityCardContent is the public entry point, and it
 * draws the private holder inside the caller's column using the shared editing state.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.gson.JsonObject

private class CommunityPostContent(
    private val post: JsonObject, private val model: CommunityViewModel,
    private val id: Long, private val editing: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(12.dp)) {
            Text(string(post, "nickname")); Text(string(post, "body"))
            // The edit callback only sets the shared editing flag to true and never clears it.
            CommunityItemActions(model, post, true, id) { editing.value = true }
        }
    }
}

/** Content of a comment's card in the open post. */
@Composable
fun ColumnScope.CommunityCardContent(obj: JsonObject, model: CommunityViewModel, id: Long, editing: MutableState<Boolean>) =
    CommunityPostContent(obj, model, id, editing).invoke(this)

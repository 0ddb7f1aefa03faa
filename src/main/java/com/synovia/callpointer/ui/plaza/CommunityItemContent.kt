/*
 * Renders one community post row, choosing its layout from the shared view string. In "blocks"
 * mode the row shows the nickname and a block button. In any other mode it shows a clickable card
 * with the title, the comment count and a metadata line, followed by a divider. Both click targets
 * send their work to the view model and are disabled while the state reports busy, so taps are
 * ignored while a request is pending.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.google.gson.JsonObject

/**
 * Serves as the itemContent of a lazy list, called once per row with the scope and row index.
 */
internal class CommunityItemContent(
    private val items: List<JsonObject>,
    private val savedIndices: MutableState<List<Int>>,
    private val tab: MutableIntState,
    private val feedScroll: LazyListState,
    private val savedOffsets: MutableState<List<Int>>,
    private val model: CommunityViewModel,
    private val view: MutableState<String>,
    private val state: State<CommunityState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, otherwise the list lookup throws.
        val post = items[index]
        Item(post)
    }

    @Composable
    private fun Item(post: JsonObject) {
        if (view.value == "blocks") {
            Row {
                Text(string(post, "nickname"))
                TextButton(
                    onClick = remember(model, post) { { model.communityBlockAction(post) } },
                    enabled = !state.value.busy,
                )
                { Text("차단") }
            }
        } else {
            // Rebuilt only when one of these keys changes. The state holders themselves are passed
            // in, not their current values, so the handler sees their values at the time of the
            // click.
            val onClick = remember(savedIndices, tab, feedScroll, savedOffsets, model, post) {
                communityFeedAction(model, post, savedIndices, feedScroll, tab, savedOffsets)
            }
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clickable(enabled = !state.value.busy, onClick = onClick)
                    .padding(vertical = 12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // weight(1f) gives the title all the leftover width, and the two-line ellipsis
                    // keeps the comment count visible at the row's end.
                    Text(
                        text = string(post, "title"),
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    Text(
                        text = string(post, "commentCount"),
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
                // Any type other than the two listed, including a missing or unknown one, falls
                // through to the default label.
                val typeLabel: String =
                    when (string(post, "type")) {
                        "JOURNAL" -> "\uC77C\uC9C0\uACF5\uC720"
                        "REPORT" -> "AI\uC8FC\uAC04\uB9AC\uD3EC\uD2B8"
                        else -> "\uC790\uC720\uAC8C\uC2DC\uD310"
                    }
                // The pinned prefix is added on every tab except tab 1.
                val pinnedPrefix: String =
                    if (flag(post, "pinned") && tab.intValue != 1) "\uACF5\uC9C0 · " else ""
                val nickname: String = string(post, "nickname")
                // Keeps the first 16 characters and turns T into a space, so yyyy-MM-ddTHH:mm:ss
                // becomes yyyy-MM-dd HH:mm. Shorter values are kept whole.
                val createdAt: String = string(post, "createdAt").take(16).replace('T', ' ')
                Text(
                    text = "$pinnedPrefix$typeLabel · $nickname · $createdAt",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Only feed rows get this divider; block rows have none.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
        }
    }
}

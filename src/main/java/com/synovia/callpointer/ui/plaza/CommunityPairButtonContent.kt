/*
 * Renders one lazy-list row as a text button from a (value, label) pair; clicking passes the value
 * and the shared view, search, kind and tags state to CommunitySearchAction, and the button is
 * disabled while the UI state reports busy.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class CommunityPairButtonContent(
    private val items: List<Pair<String, String>>,
    private val view: MutableState<CommunityView>,
    private val model: CommunityViewModel,
    private val search: MutableState<String>,
    private val kind: MutableState<String>,
    private val tags: MutableState<kotlin.collections.List<String>>,
    private val state: State<CommunityUi>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int,
    ) {
        // i must be a valid index into items, or this throws.
        val (value, label) = items[i]
        TextButton(onClick = {
            CommunitySearchAction(value, model, view, search, kind, tags)
        }, enabled = !state.value.busy, content = { CommunityButtonLabel(label) })
    }
}

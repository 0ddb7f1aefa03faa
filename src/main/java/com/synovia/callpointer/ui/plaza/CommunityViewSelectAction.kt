/*
 * This click handler for choosing a feed view first stores the chosen view in shared state. It
 * then either fetches blocks or reloads the feed with the current search, kind and tags filters.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.runtime.MutableState

private class CommunityViewSelectAction(
    private val v: String, private val model: CommunityViewModel, private val view: MutableState<String>,
    private val search: MutableState<String>, private val kind: MutableState<String>, private val tags: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // This is set before load, which reads view.value, so load receives the new view.
        view.value = v
        // The "blocks" view lists blocked users instead of reloading the feed
        if (v == "blocks") model.blocks() else model.load(view.value, search.value, kind.value, tags.value)
    }
}

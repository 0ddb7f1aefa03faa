/*
 * Builds the click handler for a feed post, which records the feed's scroll state and current tab
 * through rememberPosition and then asks the model to open the post by its Long "id".
 * communityFeedAction is the public factory for the private class.
 */
package com.synovia.callpointer.ui.plaza

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.google.gson.JsonObject

private class OpenPostAction(
    private val model: CommunityViewModel, private val post: JsonObject,
    private val savedIndices: MutableState<List<Int>>, private val feedScroll: LazyListState,
    private val tab: MutableIntState, private val savedOffsets: MutableState<List<Int>>
) : () -> Unit {
    override fun invoke() {
        // This runs before open, so the saved position reflects the feed as the user left it.
        rememberPosition(savedIndices, feedScroll, tab, savedOffsets)
        model.open(post.get("id").asLong)
    }
}

fun communityFeedAction(
    model: CommunityViewModel, post: JsonObject, savedIndices: MutableState<List<Int>>,
    feedScroll: LazyListState, tab: MutableIntState, savedOffsets: MutableState<List<Int>>,
): () -> Unit = OpenPostAction(model, post, savedIndices, feedScroll, tab, savedOffsets)

package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

private class UnblockAction(private val model: CommunityViewModel, private val post: JsonObject) : () -> Unit {
    /**
     * Needs a numeric "id" on the post; otherwise reading it throws.
     */
    override fun invoke() = model.action(command("unblock", post.get("id").asLong))
}

/** A row of the blocks list lifts that block. */
fun CommunityViewModel.communityBlockAction(post: JsonObject) = UnblockAction(this, post).invoke()

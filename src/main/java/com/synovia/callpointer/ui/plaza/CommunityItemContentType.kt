package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

/**
 * Passes items[index], null entries included, to contentType. index must be within items.
 */
internal class CommunityItemContentType(
    private val contentType: Function1<JsonObject?, Any?>,
    private val items: List<JsonObject?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}

/*
 * Same index-to-object adapter for the key function; an out-of-range index throws.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

internal class ChatRoomsKeyItems(
    private val key: (JsonObject) -> Any,
    private val items: List<JsonObject>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}

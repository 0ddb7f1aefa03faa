/*
 * Turns a function on room objects into a function on indexes by looking up items first.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

internal class ChatRoomsContentTypeItems(
    private val contentType: (JsonObject) -> Any?,
    private val items: List<JsonObject>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

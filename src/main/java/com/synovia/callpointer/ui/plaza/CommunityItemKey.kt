package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

/**
 * Passes items[index], null entries included, to key. index must be within items.
 */
internal class CommunityItemKey(private val key: Function1<JsonObject?, Any?>, private val items: List<JsonObject?>) :
    Function1<Int, Any?> {
        override fun invoke(index: Int): Any? {
            return this.key.invoke(this.items.get(index))
        }
    }

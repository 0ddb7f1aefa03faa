/*
 * Ignores the given JSON object and returns null for every input.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

internal object ChatRoomsNoType : Function1<JsonObject, Nothing?> {
    override fun invoke(it: JsonObject): Nothing? = null

}

/*
 * Function that ignores its JSON object and always returns null.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject

internal object ChatRoomsAdminNoType : Function1<JsonObject, Nothing?> {
    override fun invoke(it: JsonObject): Nothing? = null

}

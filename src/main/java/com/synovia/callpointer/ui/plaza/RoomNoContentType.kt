package com.synovia.callpointer.ui.plaza

// Default content type for room list items: none.
object RoomNoContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every room row gets the same null content type.
     */
    override fun invoke(value: Any?): Any? = null
}

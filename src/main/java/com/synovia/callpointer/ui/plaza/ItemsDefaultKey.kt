package com.synovia.callpointer.ui.plaza

// Default content type selector: every item has no content type
object ItemsDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}

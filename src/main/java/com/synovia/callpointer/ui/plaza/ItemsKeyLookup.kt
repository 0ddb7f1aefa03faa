/*
 * Maps a list index to its item's key through the key function.
 */
package com.synovia.callpointer.ui.plaza

class ItemsKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

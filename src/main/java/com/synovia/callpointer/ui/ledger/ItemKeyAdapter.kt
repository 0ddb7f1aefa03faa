/*
 * Maps a lazy-list index to the key computed for items[index].
 */
package com.synovia.callpointer.ui.ledger

class ItemKeyAdapter(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}

/*
 * Maps a lazy-list index to the content type of items[index].
 */
package com.synovia.callpointer.ui.ledger

class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

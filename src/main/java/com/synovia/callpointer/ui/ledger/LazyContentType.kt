/*
 * Adapts a per-item content-type function to the index-based form that lazy lists take.
 */
package com.synovia.callpointer.ui.ledger

class LazyContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

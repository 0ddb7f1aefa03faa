/*
 * Adapts a per-item content-type function to index lookups by returning contentType(items[i]).
 */
package com.synovia.callpointer.ui.plaza

class CommunityItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType.invoke(items[i])
}

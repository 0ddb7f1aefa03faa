/*
 * Turns a per-item key function into an index-based one using items[i].
 */
package com.synovia.callpointer.ui.plaza

class CommunityItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(i: Int): Any = key.invoke(items[i])
}

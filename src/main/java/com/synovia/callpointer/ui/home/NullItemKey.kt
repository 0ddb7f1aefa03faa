/*
 * An item key function that returns null for every item, whatever it is given.
 */
package com.synovia.callpointer.ui.home

internal object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

/*
 * A key function that ignores its argument and always returns null.
 */
package com.synovia.callpointer.ui.ledger

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

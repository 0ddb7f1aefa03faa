/*
 * A key function that returns null for every item.
 */
package com.synovia.callpointer.ui.ledger

object NoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

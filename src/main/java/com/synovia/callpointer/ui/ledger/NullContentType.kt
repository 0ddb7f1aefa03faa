/*
 * Content-type function that returns null for every item, whatever its value.
 */
package com.synovia.callpointer.ui.ledger

object NullContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}

/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.synovia.callpointer.ui.ledger

private object NullItemContentType : (Any?) -> String? {
    override fun invoke(item: Any?): String? = null
}

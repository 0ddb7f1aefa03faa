/*
 * Function object that ignores its argument and always returns null.
 */
package com.synovia.callpointer.ui.chat

private object MessageNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}

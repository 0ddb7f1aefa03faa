/*
 * A content-type function that returns null for any item it is given.
 */
package com.synovia.callpointer.ui.plaza

internal object CommunityItemNoType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}

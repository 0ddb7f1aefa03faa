package com.synovia.callpointer.ui.plaza

// Default content type for lazy items: no item declares one.
object CommunityNullContentType : Function1<Any?, Void?> {
    /**
     * Returning null for every element puts all rows in one shared content type.
     */
    override fun invoke(p0: Any?): Void? = null
}

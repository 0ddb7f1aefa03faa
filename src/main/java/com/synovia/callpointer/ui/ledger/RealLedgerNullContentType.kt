package com.synovia.callpointer.ui.ledger

// Content type lookup that gives every item no content type.
internal object RealLedgerNullContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

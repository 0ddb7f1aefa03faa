/*
 * Turns a per-item content-type function into an index lookup over ledger entries.
 */
package com.synovia.callpointer.ui.ledger

private class EntryItemType(
    private val contentType: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.LedgerEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

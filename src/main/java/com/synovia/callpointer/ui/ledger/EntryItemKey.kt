/*
 * Index-based key lookup for ledger entries, applying the key function to items at that index.
 */
package com.synovia.callpointer.ui.ledger

private class EntryItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<com.synovia.callpointer.domain.ledger.LedgerEntry>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

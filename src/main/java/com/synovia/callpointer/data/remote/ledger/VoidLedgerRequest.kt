/*
 * Identifies the ledger entry to void and its expected revision.
 */
package com.synovia.callpointer.data.remote.ledger

data class VoidLedgerRequest(
    val id: Long,
    val expectedRevision: Int,
)

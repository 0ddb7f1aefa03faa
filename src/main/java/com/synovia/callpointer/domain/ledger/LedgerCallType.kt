/*
 * Names the two call kinds a ledger entry can have, each with a label.
 */
package com.synovia.callpointer.domain.ledger

enum class LedgerCallType(val label: String) { DRIVER("대리"), DELIVERY("탁송") }

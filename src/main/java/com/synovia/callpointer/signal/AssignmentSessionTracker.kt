/*
 * Hands out stable string ids per slot from two insertion-ordered maps. detailIdentity matches on
 * anchor, amount and time, and identity matches on signature or order reference. Each method first
 * drops the slot from the other map, so through these calls a slot lives in at most one map.
 * expireSlot, remove and clear evict entries, and each newly created entry triggers trim.
 */
package com.synovia.callpointer.signal

import java.util.UUID

class AssignmentSessionTracker {
    private data class Detail(
        val anchor: String,
        val amount: Long?,
        val unit: String,
        val seen: Long,
        val id: String,
    )

    private data class Value(
        val signature: String,
        val id: String,
    )

    private val details = LinkedHashMap<String, Detail>()
    private val values = LinkedHashMap<String, Value>()

    fun detailIdentity(
        slot: String,
        anchor: String,
        amount: Long?,
        unit: String,
        at: Long,
    ): String {
        values.remove(slot)
        // Reuse the slot's id for the same anchor seen within 90 s, unless a known amount conflicts.
        details[slot]
            ?.takeIf {
                // Example: an entry seen at 10_000 with a null amount still matches a call at
                // 95_000 with amount 500, because the gap is 85_000.
                it.anchor == anchor &&
                    at >= it.seen &&
                    at - it.seen <= 90_000L &&
                    (it.amount == null || amount == null || (it.amount == amount && it.unit == unit))
            }
            ?.let {
                // Replacing an existing key keeps its insertion position, so a refreshed slot can
                // still be trimmed first.
                details[slot] = it.copy(
                    amount = it.amount ?: amount,
                    unit = if (it.amount == null) unit else it.unit,
                    seen = at,
                )
                return it.id
            }
        /**
         * Any miss, including an earlier timestamp, gives the slot a new random id.
         */
        return Detail(anchor, amount, unit, at, UUID.randomUUID().toString())
            .also { details[slot] = it; trim() }
            .id
    }

    fun identity(slot: String, signature: String, orderRef: String?): String {
        details.remove(slot)
        // An order reference yields a derived id and stores nothing.
        orderRef?.let { return "order:$it" }
        return (
            values[slot]
                ?.takeIf { it.signature == signature }
                ?: Value(signature, UUID.randomUUID().toString()).also { values[slot] = it; trim() }
            ).id
    }

    fun expireSlot(prefix: String, keep: String) {
        // Only the slot named keep survives among the keys that share the prefix.
        values.keys.filter { it.startsWith(prefix) && it != keep }.forEach(values::remove)
        details.keys.filter { it.startsWith(prefix) && it != keep }.forEach(details::remove)
    }

    fun remove(slot: String) {
        values.remove(slot)
        details.remove(slot)
    }

    fun clear() {
        values.clear()
        details.clear()
    }

    // Drops the oldest entries so each map holds at most 64 slots.
    private fun trim() {
        while (values.size > 64) values.remove(values.keys.first())
        while (details.size > 64) details.remove(details.keys.first())
    }
}

/*
 * Keeps the newest accessibility logs first in a StateFlow capped at maxCount, dropping the oldest
 * and skipping immediate repeats. Both add and clear lock the instance so their updates cannot
 * interleave.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CallEventBuffer(
    private val maxCount: Int = 100,
) {
    init {
        require(maxCount > 0)
    }

    private val mutable = MutableStateFlow<List<CallAccessibilityLog>>(emptyList())
    val logs: StateFlow<List<CallAccessibilityLog>> = mutable.asStateFlow()

    fun add(log: CallAccessibilityLog): Boolean {
        synchronized(this) {
            val previous = mutable.value.firstOrNull()
            // A repeat equals the newest log in every field except timestamp and arrives 0 to 200
            // later; a log with an earlier timestamp is never treated as a repeat.
            val duplicateInSamePass =
                previous != null &&
                    log.timestamp - previous.timestamp in 0..<201 &&
                    previous.copy(timestamp = log.timestamp) == log
            if (duplicateInSamePass) return false
            mutable.value = (listOf(log) + mutable.value).take(maxCount)
            return true
        }
    }

    fun clear() = synchronized(this) {
        mutable.value = emptyList()
    }
}

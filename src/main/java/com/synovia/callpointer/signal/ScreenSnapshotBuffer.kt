package com.synovia.callpointer.signal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The latest screen snapshots, newest first; a repeated snapshot of a window replaces its older copy. */
class ScreenSnapshotBuffer(private val maxCount: Int = 12) {
    private val mutable = MutableStateFlow<List<CallScreenSnapshot>>(emptyList())
    val snapshots: StateFlow<List<CallScreenSnapshot>> = mutable.asStateFlow()

    fun add(snapshot: CallScreenSnapshot) = synchronized(this) {
        mutable.value = (listOf(snapshot) + mutable.value.filterNot { it.fingerprint == snapshot.fingerprint }).take(maxCount)
    }

    /** Recent root snapshots, newest first: the context parsers get with a new root or click. */
    fun roots(): List<CallScreenSnapshot> = mutable.value.filter { it.kind == "ROOT_WINDOW" }

    fun clear() = synchronized(this) { mutable.value = emptyList() }
}

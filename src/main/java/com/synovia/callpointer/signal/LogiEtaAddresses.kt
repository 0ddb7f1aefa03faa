/*
 * Holds per-overlay overrides of departure and destination, keyed by overlayFingerprint, each with
 * a revision number that rises on every set. get falls back to the candidate's own addresses and
 * revision falls back to 0 when nothing is stored. All access is synchronized on the object.
 */
package com.synovia.callpointer.signal

internal object LogiEtaAddresses {
    private val values = LinkedHashMap<String, Pair<Pair<String, String>, Long>>()
    private var nextRevision = 0L

    @Synchronized
    fun get(c: CallCandidate) = values[overlayFingerprint(c)]?.first
        ?: (c.departure to c.destination)

    @Synchronized
    fun revision(c: CallCandidate) = values[overlayFingerprint(c)]?.second ?: 0L

    @Synchronized
    fun set(c: CallCandidate, origin: String, destination: String) {
        RowHighlightRuntime.addressChanged(c)
        // The first set gets revision 1, so a revision of 0 always means that no override is held.
        nextRevision += 1
        // Overwriting an existing fingerprint keeps its original position in the LinkedHashMap, so
        // eviction follows first insertion, not the latest set.
        values[overlayFingerprint(c)] = (origin to destination) to nextRevision
        // Keep only the 32 most recently inserted entries.
        while (values.size > 32) values.remove(values.keys.first())
    }
}

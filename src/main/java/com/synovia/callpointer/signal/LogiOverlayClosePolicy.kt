/*
 * Keeps a record of each user-closed overlay, keyed by session key, and decides from it whether an
 * overlay stays hidden. close and restore write records through remember, which keeps at most 32.
 * record returns the stored close for a session, blocks turns it into a hide decision, and
 * ignoredDiscovery looks up the close of the session this one was promoted from. reenter deletes
 * the record so the overlay can show again.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.trip.TripOverlayMode

/** Remembers user-closed overlays per session key and decides whether they stay hidden. */
class LogiOverlayClosePolicy {
    private val closed = LinkedHashMap<String, LogiOverlayClose>()

    fun reenter(s: LogiSession) { closed.remove(s.key) }

    fun close(s: LogiSession, traceRef: String? = null): LogiOverlayClose =
        LogiOverlayClose(
            s.key,
            if (s.mode == TripOverlayMode.DISCOVERY) "CANDIDATE" else "SESSION",
            s.mode.name, s.window, explicit = true, reason = "USER_X", traceRef = traceRef,
        ).also { remember(it) }

    fun matchesDisplayed(s: LogiSession, key: String?, mode: String?) =
        key == s.key && mode == s.mode.name

    /**
     * A null or "UNKNOWN" mode is stored as LEGACY_SESSION with mode "UNKNOWN", which blocks then
     * matches against every session mode.
     */
    fun restore(s: LogiSession, mode: String?, explicit: Boolean = false) {
        remember(
            LogiOverlayClose(
                s.key,
                if (mode != null && mode != "UNKNOWN") "SESSION" else "LEGACY_SESSION",
                mode ?: "UNKNOWN", s.window, explicit,
                reason = if (mode != null && mode != "UNKNOWN") "USER_X" else "LEGACY_PRESERVED",
            )
        )
    }

    /** Stores the close and drops the oldest entries beyond 32. */
    private fun remember(value: LogiOverlayClose) {
        // Re-putting an existing key keeps its original insertion position in the map.
        closed[value.key] = value
        // Eviction follows insertion order, so the 33rd distinct key removes the first key
        // inserted.
        while (closed.size > 32) closed.remove(closed.keys.first())
    }

    fun record(s: LogiSession): LogiOverlayClose? =
        closed[s.key]?.takeIf {
            // A CANDIDATE close applies only while the session is still in DISCOVERY with the same
            // window. SESSION and LEGACY_SESSION closes apply in any mode.
            it.scope != "CANDIDATE" || (
                s.mode == TripOverlayMode.DISCOVERY && it.window == s.window
            )
        }

    fun ignoredDiscovery(s: LogiSession): LogiOverlayClose? {
        // This looks up the record under the earlier discovery key, not under s.key.
        val promoted = s.promotedFrom ?: return null
        return closed[promoted]?.takeIf {
            s.mode == TripOverlayMode.ASSIGNED &&
                s.order != null &&
                it.scope == "CANDIDATE"
        }
    }

    fun blocks(s: LogiSession): Boolean {
        val c = record(s) ?: return false
        // A CANDIDATE record never blocks. For example, a close made in ASSIGNED still hides the
        // overlay once the session reaches COMPLETION_PENDING, but the reverse does not hold.
        return c.scope != "CANDIDATE" && (c.mode == s.mode.name || c.mode == "UNKNOWN" ||
            (c.mode == "ASSIGNED" && s.mode == TripOverlayMode.COMPLETION_PENDING))
    }

    companion object {
        /**
         * Returns true for a null mode and for every mode except ASSIGNED.
         */
        fun suppressesCandidate(displayedMode: String?) =
            displayedMode != TripOverlayMode.ASSIGNED.name
    }
}

/*
 * Decides whether the benefit banner may show. The banner must stay eligible for at least one
 * second, and any ineligible call restarts that wait.
 */
package com.synovia.callpointer.ui.benefits

class BenefitBannerPolicy {

    private var safeSince: Long? = null

    fun ready(
        now: Long,
        safe: Boolean,
        dismissed: Boolean,
        hiddenDate: String?,
        today: String
    ): Boolean {
        if (!safe || dismissed || hiddenDate == today) {
            safeSince = null
            return false
        }

        // The first eligible call records now. With safeSince=5000, now=5999 gives false and
        // now=6000 gives true.
        val since = safeSince ?: now.also { safeSince = it }
        return now - since >= READY_DELAY_MILLIS
    }

    companion object {
        private const val READY_DELAY_MILLIS = 1000L
    }
}

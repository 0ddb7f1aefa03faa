/*
 * Retention limits: three row counts and three ages in milliseconds, where 30 days is
 * 2,592,000,000 ms.
 */
package com.synovia.callpointer.data.local

object FieldLogRetention {
    const val EVENTS = 5000
    const val EVENT_MS = 30L * 24 * 60 * 60 * 1000
    const val LIFECYCLE_MS = 14L * 24 * 60 * 60 * 1000
    const val LINKS = 5000
    const val LINK_MS = 30L * 24 * 60 * 60 * 1000
    const val SESSIONS = 500
}

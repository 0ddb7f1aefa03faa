package com.synovia.callpointer.signal

/** Field-test participation as stored: off, with no owner, until the user consents. */
data class FieldTestConsent(
    val enabled: Boolean = false,
    val owner: Long = 0L,
    val since: Long = 0L,
    val install: String = "",
    val tokenBinding: String = "",
    val version: String = "",
)

package com.synovia.callpointer.signal

/** Cleans an address text before it is sent for an AI estimate. */
internal object SimpleEtaPrivacy {
    private val phone = Regex("""(01[016789]|0\d{1,2})[-. ]?\d{3,4}[-. ]?\d{4}""")

    /** Phone numbers are removed and spaces collapsed; null when nothing usable is left. */
    fun clean(s: String): String? = s.replace(phone, " ").replace(Regex("\\s+"), " ").trim()
        .take(120).takeIf { it.length >= 2 }
}

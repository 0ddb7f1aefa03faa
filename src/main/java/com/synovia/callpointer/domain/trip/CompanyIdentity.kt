/*
 * Normalizes company names and phone numbers into comparable keys.
 */
package com.synovia.callpointer.domain.trip

import java.text.Normalizer

object CompanyIdentity {
    /**
     * NFKC folds full-width characters before trimming, whitespace collapsing and lowercasing, so
     * "  ＡＢ   Co " becomes "ab co".
     */
    fun normalizedName(name: String): String =
        Normalizer.normalize(name, Normalizer.Form.NFKC)
            .trim()
            .replace(Regex("\\s+"), " ")
            .lowercase()

    fun normalizedPhone(phone: String): String? {
        val raw = phone.trim()
        // Returns null at once for any character other than digits, plus, parentheses, space or
        // hyphen.
        if (!raw.matches(Regex("[+0-9() -]+"))) return null
        var digits = raw.replace(Regex("[() -]"), "")
        // "+82 10-1234-5678" strips to "+821012345678" and becomes "01012345678"; a result that
        // fails the length pattern below gives null.
        if (digits.startsWith("+82")) digits = "0" + digits.drop(3)
        return digits.takeIf { it.matches(Regex("(?:0[0-9]{8,10}|1[0-9]{7})")) }
    }
}

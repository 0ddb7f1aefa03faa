/*
 * Cleans raw call-screen text and reads fares, distances and minute counts from it. normalize
 * removes format characters, applies NFKC and collapses whitespace. Each reader normalizes first
 * and needs a whole-string match, and otherwise returns null.
 */
package com.synovia.callpointer.signal.parsing

import com.synovia.callpointer.signal.PaymentType
import java.text.Normalizer

object CallTextNormalizer {
    /**
     * Matches either correctly comma-grouped thousands such as 12,500 or a plain run of digits.
     */
    private const val NUMBER = "(?:[0-9]{1,3}(?:,[0-9]{3})+|[0-9]+)"
    private val invisible = Regex("[\\p{Cf}\\uFE0E\\uFE0F]")
    private val space = Regex("[\\s\\p{Z}]+")
    data class Price(val won: Int, val payment: PaymentType)
    data class LeadingPrice(val price: Price?, val remainder: String)

    private val amount = Regex("^(?:(현금|후불)\\s*)?($NUMBER)\\s*([Kk]|원)?$")
    private val prefix = Regex("^(?:(현금|후불)\\s*)?($NUMBER)\\s*([Kk]|원)")
    private val barePrefix = Regex("^($NUMBER)(?=\\s|$)")

    fun normalize(raw: String): String = Normalizer.normalize(raw.replace(invisible, ""), Normalizer.Form.NFKC).replace(space, " ").trim()
    fun price(raw: String): Price? {
        val m = amount.matchEntire(normalize(raw)) ?: return null
        val n = m.groupValues[2].replace(",", "").toLongOrNull() ?: return null
        val multiplier = if (m.groupValues[3].equals("k", true)) 1_000L else 1L
        // Rejects zero and any value that would overflow Int after scaling; for example, "15K"
        // gives 15 × 1000 = 15000 won.
        if (n <= 0 || n > Int.MAX_VALUE / multiplier) return null
        val payment = when (m.groupValues[1]) { "현금" -> PaymentType.CASH; "후불" -> PaymentType.POSTPAID; else -> PaymentType.UNKNOWN }
        return Price((n * multiplier).toInt(), payment)
    }
    fun leadingPrice(raw: String): LeadingPrice {
        val text = normalize(raw)
        // A prefix that carries a unit or a payment word counts whatever its size, and the
        // remainder is the text after the match.
        prefix.find(text)?.let { return LeadingPrice(price(it.value), text.substring(it.range.last + 1).trim()) }
        // A row may join several column values; a bare leading number only
        // counts as the fare when it is at least 1000 won.
        val bare = barePrefix.find(text)
        val p = bare?.let { price(it.value) }
        // For example, "8000 3.2km" yields 8000 with remainder "3.2km", while "500 3.2km" gives no
        // price and keeps the whole text.
        return if (bare != null && p != null && p.won >= 1000) LeadingPrice(p, text.substring(bare.range.last + 1).trim()) else LeadingPrice(null, text)
    }
    fun distance(raw: String): Double? {
        val text = normalize(raw)
        if (!Regex("^[0-9]+(?:\\.[0-9]+)?(?:\\s*[kK][mM])?$").matches(text)) return null
        val number = text.replace(Regex("\\s*[kK][mM]$"), "").toDoubleOrNull() ?: return null
        return number.takeIf { it.isFinite() && it >= 0 }
    }
    /**
     * A count of zero minutes returns null.
     */
    fun minutes(raw: String): Int? = Regex("^([0-9]+)\\s*분$").matchEntire(normalize(raw))?.groupValues?.get(1)?.toIntOrNull()?.takeIf { it > 0 }
}

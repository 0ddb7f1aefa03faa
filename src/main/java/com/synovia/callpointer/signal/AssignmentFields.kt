package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.signal.parsing.CallTextNormalizer

/** Field readers shared by the assignment-detail parsers. */
object AssignmentFields {
    data class Money(val amount: Long?, val unit: String)

    private val moneyPattern = Regex("(?:([0-9]+)\\s*만\\s*)?([0-9]{1,3}(?:,[0-9]{3})+|[0-9]+)?\\s*(P|원)?")

    /** Visible-order texts of the nodes (text, then description), split into trimmed lines. */
    fun texts(nodes: List<CallNodeSummary>): List<String> = nodes
        .flatMap { listOf(it.text, it.description) }
        .flatMap { it.split('\n') }
        .map(CallTextNormalizer::normalize)
        .filter(String::isNotEmpty)

    /** A label without spaces or a trailing colon, so "배정 완료" and "배정완료:" both read "배정완료". */
    fun label(text: String): String = CallTextNormalizer.normalize(text).replace(" ", "").removeSuffix(":")

    /**
     * An amount such as "12,000원", "1만 2,000원" or "3,500P". Without a unit in the text, `unit` is
     * used; with neither, the text is not money. `strict` requires the whole text to be the amount.
     */
    fun money(text: String, unit: String? = null, strict: Boolean = false): Money? {
        val normalized = CallTextNormalizer.normalize(text)
        val matches = if (strict) listOfNotNull(moneyPattern.matchEntire(normalized)) else moneyPattern.findAll(normalized).toList()
        for (m in matches) {
            val (man, rest, found) = m.destructured
            if (man.isEmpty() && rest.isEmpty()) continue
            val resolvedUnit = found.ifEmpty { unit } ?: continue
            val amount = (man.toLongOrNull() ?: 0L) * 10_000L + (rest.replace(",", "").toLongOrNull() ?: 0L)
            return Money(amount.takeIf { it > 0 }, resolvedUnit)
        }
        return null
    }

    /** The first profit value that reads as money. */
    fun kakaoProfit(texts: List<String>, values: List<String>): Money? =
        values.firstNotNullOfOrNull { money(it) }
            ?: texts.indices.firstNotNullOfOrNull { i ->
                if (label(texts[i]) in setOf("실제수익", "실수익", "수익")) texts.getOrNull(i + 1)?.let { money(it) } else null
            }

    /** The fare row read when no profit is shown. */
    fun kakaoFare(texts: List<String>): Money? = texts.indices.firstNotNullOfOrNull { i ->
        if (label(texts[i]) in setOf("확정요금", "예상요금")) texts.getOrNull(i + 1)?.let { money(it, "원") } else null
    }

    /** A Callmaner fare value; its first line that is wholly an amount, in won unless marked. */
    fun callmanerFare(value: String): Money? = value.lines().firstNotNullOfOrNull { money(it, "원", strict = true) }

    fun payment(texts: List<String>): CandidatePayment = when {
        texts.any { it.contains("복합") } -> CandidatePayment.MIXED
        texts.any { it.contains("현금") } -> CandidatePayment.CASH
        texts.any { it.contains("카드") } -> CandidatePayment.CARD
        texts.any { it.contains("포인트") } -> CandidatePayment.POINT
        else -> CandidatePayment.UNKNOWN
    }
}

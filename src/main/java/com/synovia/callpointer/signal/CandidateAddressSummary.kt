package com.synovia.callpointer.signal

import com.synovia.callpointer.signal.parsing.CallTextNormalizer

/** Keeps only the region part of an address (province, city, district, town), never the numbers or place names. */
object CandidateAddressSummary {
    private val provinces = listOf(
        "서울", "부산", "대구", "인천", "광주", "대전", "울산", "세종", "경기", "강원",
        "충북", "충남", "충청", "전북", "전남", "전라", "경북", "경남", "경상", "제주",
    )
    private val region = Regex("^[가-힣][가-힣0-9]*(시|군|구|읍|면|동|리|가)$")

    /** The region of an address that opens with a province or metropolitan city, or null. */
    fun extract(text: String): String? {
        val tokens = CallTextNormalizer.normalize(text).split(' ')
        val first = tokens.first()
        if (provinces.none { first == it || first.startsWith(it) && first.length <= it.length + 3 && (first.endsWith("시") || first.endsWith("도")) }) return null
        val rest = tokens.drop(1).takeWhile { region.matches(it) }.take(3)
        if (rest.isEmpty()) return null
        return (listOf(first) + rest).joinToString(" ")
    }

    /** Like extract, but also keeps an address that opens with its district or town. */
    fun persistent(text: String): String? = extract(text)
        ?: CallTextNormalizer.normalize(text).split(' ').takeWhile { it.length >= 2 && region.matches(it) }.take(3)
            .takeIf { it.isNotEmpty() }?.joinToString(" ")
}

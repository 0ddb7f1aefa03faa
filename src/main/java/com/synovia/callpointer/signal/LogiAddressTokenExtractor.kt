/*
 * Pulls one origin address out of free text and returns it, an empty result, or an AMBIGUOUS
 * result. Zero-width characters and relative words such as times of day or payment terms are
 * blanked first. The text is then checked for competing addresses twice, once before and once
 * after metadata such as brackets, phone-like digits, clock times and amounts is removed. A single
 * town or road token is kept with the unbroken run of province or admin tokens just before it and
 * an optional lot number just after it.
 */
package com.synovia.callpointer.signal

/**
 * Extracts a single origin address (province/admin context, town or road, optional lot number)
 * from free text, or reports it as ambiguous.
 */
internal object LogiAddressTokenExtractor {
    private val provinces = setOf(
        "서울", "서울시", "서울특별시",
        "부산", "부산광역시", "대구", "대구광역시", "인천", "인천광역시",
        "광주", "광주광역시", "대전", "대전광역시", "울산", "울산광역시",
        "세종", "세종특별자치시", "경기", "경기도", "강원", "강원도", "강원특별자치도",
        "충북", "충청북도", "충남", "충청남도", "전북", "전라북도", "전북특별자치도",
        "전남", "전라남도", "경북", "경상북도", "경남", "경상남도",
        "제주", "제주도", "제주특별자치도"
    )
    private val admin = Regex("[가-힣]{1,12}[시군구]")
    private val town = Regex("[가-힣][가-힣0-9·]{0,18}[읍면동리]")
    private val road = Regex("[가-힣][가-힣0-9·]{0,30}(?:대로|로|길)")
    private val number = Regex("[0-9]{1,5}(?:-[0-9]{1,5})?")
    private val metadata = listOf(
        Regex("\\[[^]\\r\\n]{0,80}]|\\([^()\\r\\n]{0,80}\\)"),
        Regex("(?<![0-9])0[0-9]{1,2}[- .]?[0-9]{3,4}[- .]?[0-9]{4}(?![0-9])"),
        Regex("(?:(?:오늘|내일|낼|오전|오후)\\s*)?(?<![0-9])[0-9]{1,2}(?::[0-9]{2}|시(?:\\s*[0-9]{1,2}분)?)(?:\\s*이후)?"),
        Regex("(?<![0-9])[0-9][0-9,.]*\\s*(?:원|만원)(?![가-힣])")
    )

    /**
     * Input longer than 500 characters returns an empty result without scanning. For example, "경기
     * 수원시 매탄동 123" yields "경기 수원시 매탄동 123" as EXACT_ADDRESS, while "매탄동 영통동" has two town tokens
     * and is AMBIGUOUS.
     */
    fun extract(raw: String): ExtractedAddressTokens {
        if (raw.length > MAX_LENGTH) return ExtractedAddressTokens()
        val withoutZeroWidth = raw.replace(Regex("[\\u200B-\\u200D\\uFEFF]"), "")
        val withoutRelative = withoutZeroWidth.replace(
            Regex("(?<![가-힣])(?:오늘|내일|낼|오전|오후|예약|즉시|출발|도착|완후|후불|현금|카드|기사|차량)(?![가-힣])"),
            " "
        )
        // This strict pass runs before metadata is stripped, so a second town hidden inside
        // brackets still makes the text ambiguous.
        val strictTokens = withoutRelative.split(Regex("[^가-힣A-Za-z0-9·.:-]+"))
        val strictTownRoadCount = strictTokens.count { town.matches(it) || road.matches(it) }
        if (strictTownRoadCount > 1 ||
            strictTokens.count { it in provinces } > 1 ||
            strictTokens.filter { it !in provinces && admin.matches(it) }.groupBy { it.last() }.any { it.value.size > 1 }
        ) {
            return ambiguous()
        }
        var sanitized = withoutRelative
        // Patterns are applied in list order, and each match becomes a space so that neighbouring
        // tokens stay split.
        metadata.forEach { sanitized = it.replace(sanitized, " ") }
        val tokens = sanitized.split(Regex("[^가-힣A-Za-z0-9·.:-]+")).filter { it.isNotBlank() }
        val towns = tokens.withIndex()
            .filter { town.matches(it.value) || road.matches(it.value) }
        val admins = tokens.filter { it in provinces || admin.matches(it) }
        if (towns.size > 1 ||
            admins.count { it in provinces } > 1 ||
            admins.filterNot { it in provinces }.groupBy { it.last() }.any { it.value.size > 1 }
        ) {
            return ambiguous()
        }
        val selected = towns.singleOrNull() ?: return ExtractedAddressTokens()
        // If any admin token lies elsewhere, after the town or separated from it by another word,
        // it is missing from this run, and the size check below reports ambiguity.
        val context = tokens.take(selected.index).takeLastWhile { it in provinces || admin.matches(it) }
        if (admins.size != context.size) return ambiguous()
        // Only the token immediately after is taken as the lot number, so "12-3" is accepted and
        // "123456" is not.
        val after = tokens.getOrNull(selected.index + 1)?.takeIf(number::matches)
        // A road name alone is not a usable address without its building number.
        if (road.matches(selected.value) && after == null) return ExtractedAddressTokens()
        val value = (context + selected.value + listOfNotNull(after)).joinToString(" ")
        return ExtractedAddressTokens(
            value,
            if (after != null) AddressTokenConfidence.EXACT_ADDRESS else AddressTokenConfidence.DONG_EXTRACTED,
            "NONE"
        )
    }

    private fun ambiguous() = ExtractedAddressTokens(
        confidence = AddressTokenConfidence.AMBIGUOUS,
        reason = "AMBIGUOUS_ADDRESS"
    )

    private const val MAX_LENGTH = 500
}

/*
 * Turns short raw text into a place candidate. Phone-shaped numbers, digit–Hangul–four-digit
 * codes, HH:MM times and amounts ending in 원 are blanked. Listed payment words are dropped.
 * Leading administrative tokens are split off, and the remainder must end in a facility suffix.
 */
package com.synovia.callpointer.signal

/**
 * Extracts only short place-shaped text. Driver/payment details
 * and long prose are rejected.
 */
object LogiPlaceExtractor {
    private val suffix =
        "(?:오토돔|렌터카(?:센터)?|렌트카(?:센터)?|자동차경매장|차량보관소|" +
            "매매단지|물류센터|전시장|터미널|백화점|대학교|병원|호텔|센터)"
    private val admin = Regex(
        "(?:서울|인천|부산|대구|대전|광주|울산|세종|경기|경기도|" +
            "[가-힣]{2,12}(?:시|군|구|도))",
    )

    fun extract(raw: String, truncated: Boolean = false): LogiPlaceCandidate? {
        // Truncated input and input longer than 160 chars are rejected before any regex runs.
        if (truncated || raw.length > 160) return null
        val cleaned = Regex(
            "(?<![가-힣A-Za-z0-9])" +
                "(?:0[0-9]{1,2}[- .]?[0-9]{3,4}[- .]?[0-9]{4}|" +
                "[0-9]{2,3}[가-힣][0-9]{4}|" +
                "[0-9]{1,2}:[0-9]{2}|" +
                "[0-9,]+원)" +
                "(?![가-힣A-Za-z0-9])"
        ).replace(raw, " ")
        val tokens = cleaned.split(Regex("[\\s()]+"))
            .filter { it.isNotEmpty() && it !in setOf("예약", "즉시", "후불", "현금", "카드") }
        // Only the leading run counts. For "경기 수원시 Ab물류센터", the admin tokens are ["경기","수원시"] and
        // the name is "Ab물류센터".
        val adminTokens = tokens.takeWhile { admin.matches(it) }
        // More than three administrative tokens rejects the text.
        if (adminTokens.size > 3) return null
        val name = tokens.drop(adminTokens.size).joinToString(" ")
        // The name must start with a letter and have 1–45 more allowed chars before the suffix.
        if (!Regex("[가-힣A-Za-z][가-힣A-Za-z .·_-]{1,45}$suffix").matches(name)) return null
        if (Regex("메모|고객|연락|전화|계좌|비밀번호|현관|차번|요청|입금|예약|후불|현금|카드|뒤편|주차장|정문|후문")
                .containsMatchIn(name)) return null
        return LogiPlaceCandidate(name, adminTokens)
    }
}

/*
 * Pulls address-like fragments out of free text and hashes strings with SHA-256. extract
 * normalizes the text, blanks noise patterns, splits on separators, then keeps province names or
 * suffix-ended place tokens without memo keywords, plus a number right after one. The object holds
 * only fixed patterns, so calls share no state.
 */
package com.synovia.callpointer.signal

import java.security.MessageDigest
import java.text.Normalizer

object LogiLocationFragments {
    private val provinces = setOf("서울","서울시","서울특별시","경기","경기도","인천","인천광역시","부산","부산광역시","대구","대구광역시","대전","대전광역시","광주","광주광역시","울산","울산광역시","세종","세종특별자치시","강원","강원도","강원특별자치도","충북","충청북도","충남","충청남도","전북","전북특별자치도","전라북도","전남","전라남도","경북","경상북도","경남","경상남도","제주","제주특별자치도")
    private val location = Regex("[가-힣][가-힣0-9·]{0,39}(?:시|군|구|읍|면|동|리|대로|로|길)(?:[0-9]{1,5}(?:-[0-9]{1,5})?)?")
    private val number = Regex("[0-9]{1,5}(?:-[0-9]{1,5})?")
    private val memo = Regex("메모|고객|연락|전화|계좌|비밀번호|현관|차량|차번|번호|요청|입금|입고|출고|인수|데스크|기사|예약|탁송|완후|후불|현금|카드|즉시|즉후")

    /**
     * Example: "서울 강남구 테헤란로 123 45" gives [서울, 강남구, 테헤란로, 123]; 45 is dropped because the token
     * before it was a number, not a location.
     */
    fun extract(raw: String): List<String> {
        if (raw.length > 500) return emptyList()
        // NFKC turns fullwidth digits and letters into ASCII so the later patterns match them.
        var s = Normalizer.normalize(raw.replace(Regex("[\\p{Cf}\\uFE0E\\uFE0F]"), ""), Normalizer.Form.NFKC)
        // Blank out bracketed notes, phone numbers, plates, fares, times and long codes before tokenizing
        listOf(
            Regex("\\[[^]\\r\\n]{0,100}]|\\([^()\\r\\n]{0,100}\\)"),
            Regex("(?<![0-9])0[0-9]{1,2}[- .]?[0-9]{3,4}[- .]?[0-9]{4}(?![0-9])"),
            Regex("[0-9]{2,3}[가-힣]\\s*[0-9]{4}"),
            Regex("[0-9][0-9,.]*\\s*(?:만원|원)"),
            Regex("[0-9]{1,2}(?::[0-9]{2}|시(?:[0-9]{1,2}분)?)"),
            Regex("[0-9]{6,}|[0-9]{2,6}(?:-[0-9]{2,6}){2,}")
        ).forEach { s = it.replace(s, " ") }
        val out = ArrayList<String>()
        var previousLocation = false
        Regex("[\\s/|,()\\[\\]<>★♣▶◀]+").split(s).forEach { token ->
            val current = !memo.containsMatchIn(token) && (token in provinces || location.matches(token))
            if (current || (previousLocation && number.matches(token))) out.add(token)
            previousLocation = current
        }
        // More than 8 tokens or 160 characters rejects the whole result instead of truncating it.
        if (out.size > 8 || out.sumOf { it.length } > 160) return emptyList()
        return out
    }
    fun hash(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

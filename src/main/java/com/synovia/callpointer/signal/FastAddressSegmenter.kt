/*
 * Turns short free-text dispatch address text into one route point query, or a reason code when it
 * refuses. The text is normalized, cleared of phone numbers, plates, ids, prices and times, and
 * split into tokens. Floor and landmark fragments are gathered first. Tokens are then walked in
 * order: metadata is skipped, and province and city or district prefixes are peeled off. One road
 * or dong name with one number is accepted, and a later floor or landmark suffix closes the
 * address. A second anchor, a misplaced number or an ambiguous compact form ends the walk with a
 * failure.
 */
package com.synovia.callpointer.signal

import java.text.Normalizer

object FastAddressSegmenter {
    fun segment(raw: String, truncated: Boolean = false): FastAddressSegments {
        // Over-long input gives up before any cleaning, so the result carries no fragments or
        // patterns.
        if (raw.length > 500) return FastAddressSegments(reason="RULE_TRUNCATED_INPUT")
        // Strip phone numbers, plates, long ids, prices and clock times before tokenizing
        val cleaned = Normalizer.normalize(raw.replace(Regex("[\\p{Cf}\\uFE0E\\uFE0F]"), ""), Normalizer.Form.NFKC)
            .replace(Regex("(?<![0-9])0[0-9]{1,2}[- .]?[0-9]{3,4}[- .]?[0-9]{4}(?![0-9])"), " ")
            .replace(Regex("[0-9]{2,3}[가-힣]\\s*[0-9]{4}"), " ")
            .replace(Regex("[0-9]{6,}|[0-9]{2,6}(?:-[0-9]{2,6}){2,}"), " ")
            .replace(Regex("[0-9][0-9,.]*\\s*(?:만원|원|[kKⓚ])"), " ")
            .replace(Regex("[0-9]{1,2}(?::[0-9]{2}|시(?:[0-9]{1,2}분)?)"), " ")
        val tokens = cleaned.split(Regex("[\\s.)(/,|;\\[\\]<>★♣▶◀]+")).filter(String::isNotBlank)
        // Tokens holding a Hangul name ending in 동, 읍, 면, 리, 로 or 길 are skipped; from the rest,
        // floor, parking, entrance and F-range substrings are collected, e.g. "지하2층주차장" yields
        // "지하2층" and "주차장".
        val segmentedTokens = tokens.flatMap { token -> if (token.contains(Regex("[가-힣]+(?:동|읍|면|리|로|길)"))) emptyList() else Regex("지하[0-9]{1,2}층|[0-9]{1,2}층|주차장|뒤편|정문|후문|입구|[Ff][0-9]{1,2}-[Ff][0-9]{1,2}").findAll(token).map{it.value}.toList() }
        val locationFragments = LogiLocationFragments.extract(tokens.joinToString(" "))
        val deliveryAbbreviations = setOf("강남", "송도", "동탄", "판교", "분당", "청라", "오창", "오송", "일산", "부천", "수원", "안성")
        val abbreviations = tokens.filter { it in deliveryAbbreviations }
        val preserved = locationFragments + abbreviations + segmentedTokens
        // Fragments are reported only when there are at most eight, totaling at most 160
        // characters; otherwise none are.
        val fragments = if (preserved.size <= 8 && preserved.sumOf { it.length } <= 160) preserved else emptyList()
        // Longer names precede their short forms, so firstOrNull with startsWith takes "서울특별시"
        // rather than "서울".
        val provinces = listOf("서울특별시", "부산광역시", "인천광역시", "대구광역시", "대전광역시", "광주광역시", "울산광역시", "세종특별자치시", "강원특별자치도", "전북특별자치도", "제주특별자치도", "충청북도", "충청남도", "전라남도", "경상북도", "경상남도", "경기도", "강원도", "전라북도", "서울시", "서울", "인천", "부산", "대구", "대전", "광주", "울산", "세종", "경기", "강원", "충북", "충남", "전북", "전남", "경북", "경남", "제주")
        // Lazy matching peels the shortest 시/군/구 prefix, so "수원시팔달구" yields "수원시" and, on the
        // loop's second pass, "팔달구".
        val adminRegex = Regex("^([가-힣]{1,12}?[시군구])(.+)?$")
        val roadRegex = Regex("^([가-힣][가-힣0-9·]{0,30}(?:대로|로|길))([0-9]{1,5}(?:-[0-9]{1,5})?)?$")
        val dongRegex = Regex("^([가-힣][가-힣0-9·]{0,18}[읍면동리])([0-9]{1,5}(?:-[0-9]{1,5})?)?$")
        val building = Regex("[0-9]{1,5}(?:-[0-9]{1,5})?")
        val metadata = Regex("(?:예약|탁송|탁필|즉후|즉시|후불|완후|현금|카드|톨포|출|출발|도착|오늘|내일|금요일|토요일|일요일|월요일|화요일|수요일|목요일|[0-9]{1,2}일|[Ff][0-9]+-[Ff][0-9]+)")
        val memo = Regex(".*(?:지하[0-9]*층|[0-9]+층|주차장|뒤편|입구|정문|후문|센터|매장|상가|빌딩|아파트|타워).*")
        val anchorInside = Regex("[가-힣]+(?:동|읍|면|리|로|길)[0-9]+")
        val extracted = mutableListOf<String>(); val patterns = linkedSetOf<String>()
        var regionRank = -1; var road: String? = null; var number: String? = null; var dong: String? = null; var completed = false
        // Failures keep the fragments and the patterns recorded so far.
        fun failure(reason: String) = FastAddressSegments(reason = reason, fragments = fragments, patterns = patterns.toList())
        // Regions must come in increasing rank (province 0, city/county 1, district 2) and before any road, dong or number
        fun region(value: String, rank: Int): Boolean = if (rank > regionRank && dong == null && road == null && number == null){regionRank=rank;extracted+=value;true}else false
        // Checked only after fragments are computed, so a truncated call still returns them.
        if (truncated) return failure("RULE_TRUNCATED_INPUT")
        for (token in tokens) {
            if (metadata.matches(token)) continue
            if (token in deliveryAbbreviations) return failure(if (tokens.size == 1) "RULE_ABBREVIATION_ONLY" else "RULE_COMPACT_FORM_AMBIGUOUS")
            if (memo.matches(token) && token.contains(Regex("[가-힣]+(?:동|읍|면|리|로|길)"))) return FastAddressSegments(reason="RULE_COMPACT_FORM_AMBIGUOUS", patterns=patterns.toList())
            if (memo.matches(token) && !anchorInside.containsMatchIn(token)) {
                if (dong == null && road == null) return failure("RULE_METADATA_ONLY")
                // The suffix closes the address: completed makes any later region, road, dong or
                // number fail as multiple anchors.
                patterns += if (Regex("[0-9]+층").containsMatchIn(token)) "FLOOR_SUFFIX" else if (token.contains("주차장")||token.contains("뒤편")) "PARKING_SUFFIX" else "LANDMARK_SUFFIX"; completed = true; continue
            }
            var value = token
            // Once a region is held, a token that fully reads as a road or dong is not taken as a
            // province, even if it starts with one.
            val province = provinces.firstOrNull { value.startsWith(it) && !(regionRank >= 0 && (roadRegex.matches(value) || dongRegex.matches(value))) }
            if (province != null) { if (completed || !region(province, 0)) return failure("RULE_MULTIPLE_ANCHORS"); value = value.removePrefix(province); if (value.isEmpty()) continue }
            var guard = 0
            // At most two admin prefixes are peeled per token, such as a city and then a district.
            while (guard++ < 2) {
                val admin = adminRegex.matchEntire(value) ?: break
                val suffix = admin.groupValues[1]; val rank = if (suffix.endsWith("구")) 2 else 1
                if (completed || !region(suffix, rank)) return failure("RULE_MULTIPLE_ANCHORS")
                value = admin.groupValues[2]
            }
            if (value.isEmpty()) continue
            val roadMatch = roadRegex.matchEntire(value)
            val dongMatch = dongRegex.matchEntire(value)
            if (roadMatch != null) {
                if (completed || road != null || number != null) return failure("RULE_MULTIPLE_ANCHORS")
                // Rejects a dong name run straight into a road name, such as "역삼동테헤란로".
                if (roadMatch.groupValues[1].contains(Regex("[가-힣]+[동읍면리][가-힣]+(?:로|길)"))) return failure("RULE_COMPACT_FORM_AMBIGUOUS")
                if (roadMatch.groupValues[1] in setOf("대로","로","길")) return failure("RULE_COMPACT_FORM_AMBIGUOUS")
                // An absent number group is an empty string, turned into null here.
                road = roadMatch.groupValues[1]; number = roadMatch.groupValues[2].ifBlank { null }
                if (number != null) { patterns += "ROAD_NUMBER"; patterns += "COMPACT_ROAD" }
                continue
            }
            if (dongMatch != null) {
                if (completed || dong != null || road != null || number != null) return failure("RULE_MULTIPLE_ANCHORS")
                dong = dongMatch.groupValues[1]; number = dongMatch.groupValues[2].ifBlank { null }; if (number != null) { patterns += "DONG_LOT" }; continue
            }
            // A bare number is taken only once and only after a road or dong; it is labeled by
            // whether a road is held.
            if (building.matches(value)) { if (completed || number != null || (road == null && dong == null)) return FastAddressSegments(reason="RULE_COMPACT_FORM_AMBIGUOUS", patterns=patterns.toList()); number = value; patterns += if (road == null) "DONG_LOT" else "ROAD_NUMBER"; continue }
            if (value.contains(anchorInside)) return failure("RULE_COMPACT_FORM_AMBIGUOUS")
            // Any other leftover text fails, as having no anchor if no number was seen yet,
            // otherwise as ambiguous.
            if (number == null) return failure("RULE_NO_ADDRESS_ANCHOR")
            return failure("RULE_COMPACT_FORM_AMBIGUOUS")
        }
        val name = road ?: dong ?: return failure("RULE_NO_ADDRESS_ANCHOR")
        // A road needs a building number, while a dong alone is accepted.
        if (road != null && number == null) return failure("RULE_COMPACT_FORM_AMBIGUOUS")
        if (extracted.isNotEmpty() && road != null) patterns += "REGION_ROAD"
        // E.g. tokens "서울 강남구 테헤란로 152" give that same query with ROAD_NUMBER and REGION_ROAD; the
        // dong goes separately only when a road is the name.
        val query = (extracted + name + listOfNotNull(number)).joinToString(" "); val contextDong = if (road != null) dong else null
        val point = RoutePointQuery(query, null, null, contextDong)
        return FastAddressSegments(point, "NONE", fragments, patterns.toList())
    }
}

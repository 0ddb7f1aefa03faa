/*
 * Turns a failed parse of raw text into one reason code. reason tries its checks in a fixed order
 * and the first hit wins. compact spots unspaced Korean address forms.
 */
package com.synovia.callpointer.signal

internal object LogiRuleDiagnostics {
    fun compact(raw: String): List<String> {
        // Strips format characters and variation selectors so hidden marks cannot break the
        // patterns below.
        val compact = raw.replace(Regex("[\\p{Cf}\\uFE0E\\uFE0F]"), "")
        return buildList {
            if (compact.contains(Regex("[가-힣]+(?:시|군|구|동)[가-힣]+(?:로|길)[0-9]*"))) {
                add("COMPACT_ADMIN_ROAD")
            }
            if (compact.contains(Regex("[0-9]{1,2}(?::[0-9]{2}|시)[가-힣]+(?:동|로|길)"))) {
                add("COMPACT_TIME_LOCATION")
            }
            // One input can get several labels: 역삼동테헤란로12 matches both this pattern and the first.
            if (compact.contains(Regex("[가-힣]+(?:동|로|길)[0-9]+"))) {
                add("COMPACT_LOCATION_NUMBER")
            }
        }
    }

    fun reason(
        raw: String,
        success: Boolean,
        truncated: Boolean?
    ): String {
        if (success) return "NONE"
        if (truncated == true) return "RULE_TRUNCATED_INPUT"
        if (LogiAddressTokenExtractor.extract(raw).reason == "AMBIGUOUS_ADDRESS") return "RULE_MULTIPLE_ANCHORS"
        // Any compact label wins here, before the exact short-form and metadata checks run.
        if (compact(raw).isNotEmpty()) return "RULE_UNSUPPORTED_COMPACT_FORM"
        val shortForms = setOf("강남", "송도", "동탄", "판교", "분당", "청라", "오창", "오송", "일산", "부천", "수원", "안성")
        if (raw.trim() in shortForms) return "RULE_ABBREVIATION_ONLY"
        if (raw.trim().matches(Regex("^(?:예약|후불|탁송|현금|카드|[0-9:시분 /])+$"))) return "RULE_METADATA_ONLY"
        return "RULE_NO_ADDRESS_ANCHOR"
    }
}

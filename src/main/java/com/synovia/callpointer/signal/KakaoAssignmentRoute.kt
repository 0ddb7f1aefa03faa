/*
 * Splits the leading texts of an assignment screen into a departure string and a destination
 * string, and tags each text's role for diagnostics. read cuts the list at the first contact or
 * payment boundary and drops status texts. It then uses CandidateAddressSummary.persistent hits to
 * find where the destination starts.
 */
package com.synovia.callpointer.signal

object KakaoAssignmentRoute {
    private val labels = setOf("출발", "도착")
    private val stops = setOf(
        "고객과 통화", "고객과 메시지", "고객과 만날 장소 길찾기"
    )
    private val states = setOf(
        "배정 완료", "도착알림", "밀어서 고객에게 도착알림",
        "운행 시작 전", "밀어서 운행 시작", "배정취소", "취소 불가", "[취소 불가]"
    )
    /**
     * Matches a text that starts with one of four payment words followed by whitespace, a pipe or
     * the end of the text.
     */
    private val paymentBoundary = Regex("^(카드|현금|복합|제휴)(?:\\s|\\||$).*$")
    data class Route(
        val departure: String,
        val destination: String
    )

    fun diagnostic(texts: List<String>): String {
        // Branches are checked in order, so a text matching several kinds gets the earliest one;
        // only the first 16 texts are tagged.
        return texts.take(16).mapIndexed { index, text ->
            val kind = when {
                text in stops -> "CONTACT_BOUNDARY"
                paymentBoundary.matches(text) -> "PAYMENT_BOUNDARY"
                text in states -> "STATE"
                CandidateAddressSummary.extract(text) != null -> "REGION"
                CandidateAddressSummary.persistent(text) != null -> "COARSE_OR_NUMBERED_REGION"
                AssignmentFields.money(text) != null -> "MONEY"
                else -> "OTHER"
            }
            "$index:$kind"
        }.joinToString(",")
    }

    fun read(texts: List<String>): Route? {
        // Any text whose label is one of the two location labels rejects the whole screen.
        if (texts.any { AssignmentFields.label(it) in labels }) return null
        val stop = texts.indexOfFirst { it in stops || paymentBoundary.matches(it) }
        // A result of -1 (no boundary) or 0 (nothing before it) fails here, as does a boundary
        // beyond index 16.
        if (stop !in 1..16) return null
        val route = texts.take(stop).filterNot { it in states }
        if (route.size !in 2..4 || route.any { "경유" in it || "→" in it || ">>" in it }) return null
        val addresses = route.indices.filter { CandidateAddressSummary.persistent(route[it]) != null }
        // Exactly two address hits are needed, the first at index 0 and the second at 1 or 2; the
        // second index is the departure line count. For route [A, A-detail, B] with hits at 0 and
        // 2, departure is "A A-detail" and destination is "B".
        if (addresses.size != 2 || addresses.first() != 0 || addresses.last() !in 1..2) return null
        val departureCount = addresses.last()
        val destinationCount = route.size - departureCount
        // For a route of four texts with the second hit at 1, this gives 3 destination lines and
        // the route is rejected.
        if (destinationCount !in 1..2) return null
        return Route(
            route.take(departureCount).joinToString(" "),
            route.drop(departureCount).joinToString(" ")
        )
    }

}

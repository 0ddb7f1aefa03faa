/*
 * Builds diagnostic lines showing how a Kakao driver assignment screen was parsed. It runs the
 * candidate parser and the route reader's diagnostic, then scans both the text and the description
 * of every node. The output is a stage summary line, a route-role line, and at most 80 per-node
 * lines.
 */
package com.synovia.callpointer.signal

object KakaoMoneyDiagnostic {
    private val verifiedLabels = setOf(
        "확정요금", "실제수익", "실수익", "수익",
        "잔액", "포인트잔액", "보유포인트", "예상요금",
        "출발", "도착", "배정완료", "운행시작전",
        "돌아가기", "카드", "현금", "포인트", "운행완료"
    )

    fun lines(snapshot: CallScreenSnapshot): List<String> {
        // Any other package gets an empty list.
        if (snapshot.packageName != "com.kakao.wheel.driver") return emptyList()
        val parsed = AssignmentCandidateParser.parse(snapshot)
        val texts = AssignmentFields.texts(snapshot.nodes)
        val answer = snapshot.nodes.flatMapIndexed { index, node ->
            listOf("text" to node.text, "description" to node.description).mapNotNull { (field, text) ->
                val label = AssignmentFields.label(text)
                val money = AssignmentFields.money(text)
                when {
                    // A label match wins over a money match, and each node can add up to two
                    // lines, one for each channel.
                    label in verifiedLabels ->
                        "node=$index depth=${node.depth} channel=$field label=$label visible=${node.visible}"
                    // A money line needs P or 원 in the text. 만 marks ten-thousand formatting;
                    // anything else is reported as integer.
                    money != null && (text.contains('P') || text.contains('원')) ->
                        "node=$index depth=${node.depth} channel=$field moneyFormat=${if (text.contains('만')) "TEN_THOUSAND" else "INTEGER"} unit=${money.unit} visible=${node.visible}"
                    else -> null
                }
            }
        }
        // The summary counts clues over the extracted texts and records only whether the parsed
        // fields exist, not their values.
        return listOf(
            "stages locationLabelNodes=${texts.count { AssignmentFields.label(it) in setOf("출발", "도착") }}" +
                " administrativePrefixClues=${texts.count { CandidateAddressSummary.extract(it) != null }}" +
                " moneyClues=${texts.count { AssignmentFields.money(it) != null }}" +
                " parser=${parsed != null}" +
                " rawDeparture=${parsed?.rawDeparturePresent == true}" +
                " rawDestination=${parsed?.rawDestinationPresent == true}" +
                " summaryDeparture=${parsed?.departure != null}" +
                " summaryDestination=${parsed?.destination != null}" +
                " parsedAmount=${parsed?.amount != null}",
            "routeInput=${KakaoAssignmentRoute.diagnostic(texts)}"
        ) + answer.take(80)
    }
}

/*
 * Turns a captured snapshot of a supported call app's root window into an AssignmentObservation,
 * or null when the screen is not a complete assignment detail view. parse is the entry point: it
 * rejects truncated, non-root and foreign-id snapshots, then sends TMAP_PACKAGE to parseTmap,
 * which reads fixed view ids, and every other package to parseTrial, which pairs label texts with
 * the texts after them. Both paths reject screens with the listed action or history texts. They
 * reduce addresses through summary and turn raw values into SHA-256 hex through hash. The object
 * keeps no state between calls.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.ledger.CandidateAmountMeaning
import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import java.security.MessageDigest

object AssignmentCandidateParser {
    const val TMAP_PACKAGE = "com.tmapmobility.drive.driver"

    /**
     * Lowercase hex of the SHA-256 of the UTF-8 bytes, always 64 characters; every fingerprint in
     * an observation comes from here.
     */
    fun hash(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun summary(value: String): String? = CandidateAddressSummary.persistent(value)

    /**
     * True only for packages mapping to one of these four apps, so neither parser below sees any
     * other package through parse.
     */
    fun supports(pkg: String): Boolean = SupportedCallApp.fromPackage(pkg) in setOf(
        SupportedCallApp.CALLMANER,
        SupportedCallApp.ICON,
        SupportedCallApp.KAKAO,
        SupportedCallApp.TMAP,
    )

    fun parse(snapshot: CallScreenSnapshot): AssignmentObservation? {
        if (!supports(snapshot.packageName) ||
            snapshot.kind != "ROOT_WINDOW" ||
            snapshot.truncated ||
            snapshot.nodes.filter(CallNodeSummary::visible).any {
                // Rejects a visible node whose resource id belongs to a third package, such as
                // "other.app:id/x"; ids of the app itself, android:id ids and ids without ":id/"
                // pass.
                it.viewId.contains(":id/") &&
                    !it.viewId.startsWith("${snapshot.packageName}:id/") &&
                    !it.viewId.startsWith("android:id/")
            }
        ) return null
        return if (snapshot.packageName == TMAP_PACKAGE) parseTmap(snapshot) else parseTrial(snapshot)
    }

    /**
     * Repeats the guard of parse with TMAP_PACKAGE fixed, so a direct call with another package
     * also yields null.
     */
    private fun parseTmap(snapshot: CallScreenSnapshot): AssignmentObservation? {
        if (snapshot.packageName != TMAP_PACKAGE ||
            snapshot.kind != "ROOT_WINDOW" ||
            snapshot.truncated ||
            snapshot.nodes.filter(CallNodeSummary::visible).any {
                it.viewId.contains(":id/") &&
                    !it.viewId.startsWith("$TMAP_PACKAGE:id/") &&
                    !it.viewId.startsWith("android:id/")
            }
        ) return null
        val visible = snapshot.nodes.filter(CallNodeSummary::visible)
        // Both text and description of each visible node count, trimmed, with empty ones dropped.
        val texts = visible.flatMap { listOf(it.text.trim(), it.description.trim()) }.filter(String::isNotEmpty)
        // Any exact match of a listed text rejects the screen, and both "콜 취소" and "도착알림" must
        // appear.
        if (texts.any { it in setOf("콜 수락하기", "수락", "취소 완료", "운행 이력", "운행내역", "정산내역", "배차하시겠습니까") } ||
            "콜 취소" !in texts || "도착알림" !in texts
        ) return null
        // Each field must sit in exactly one visible node with non-blank text; a missing or
        // repeated id fails the whole parse.
        val start = tmapField(visible, "txt_start_full_address") ?: return null
        val destination = tmapField(visible, "txt_end_full_address") ?: return null
        val profit = tmapField(visible, "actual_profit") ?: return null
        // Must match whole: optional "실수익" prefix, digits plain or comma-grouped in threes, then P
        // or 원. "실수익 12,500원" gives "12,500" and "원"; "12,50원" fails.
        val match = Regex("(?:실수익\\s*)?([0-9]{1,3}(?:,[0-9]{3})+|[0-9]+)\\s*(P|원)").matchEntire(profit) ?: return null
        // "12,500" becomes 12500; values outside 1..1,000,000,000, or too large for Long, reject
        // the screen.
        val amount = match.groupValues[1].replace(",", "").toLongOrNull()?.takeIf { it in 1..1_000_000_000 } ?: return null
        val unit = match.groupValues[2]
        // Order decides: "복합" wins over cash wording, and a P unit implies POINT only when neither
        // appears.
        val payment = when {
            texts.any { it.contains("복합") } -> CandidatePayment.MIXED
            texts.any { it.contains("받을 현금") || it == "현금" } -> CandidatePayment.CASH
            unit == "P" -> CandidatePayment.POINT
            else -> CandidatePayment.UNKNOWN
        }
        // The signature hashes raw start, destination and profit joined by NUL characters, so
        // equal texts give equal signatures while only address summaries are stored.
        return AssignmentObservation(
            app = LedgerSourceApp.TMAP,
            variant = "UNKNOWN",
            departure = summary(start),
            destination = summary(destination),
            amount = amount,
            unit = unit,
            meaning = CandidateAmountMeaning.NET,
            payment = payment,
            sessionSignature = hash("$start\u0000$destination\u0000$profit"),
            rule = "TMAP_DETAIL_IDS_ACTIONS_V1",
            rawDeparturePresent = true,
            rawDestinationPresent = true,
        )
    }

    /**
     * singleOrNull yields null both for no matching node and for several.
     */
    private fun tmapField(nodes: List<CallNodeSummary>, id: String): String? =
        nodes.singleOrNull { it.viewId == "$TMAP_PACKAGE:id/$id" }?.text?.trim()?.takeIf(String::isNotBlank)

    private fun parseTrial(snapshot: CallScreenSnapshot): AssignmentObservation? {
        val nodes = snapshot.nodes.filter(CallNodeSummary::visible)
        val texts = AssignmentFields.texts(nodes)
        // Screens showing accept or history controls are not assignment details.
        if (texts.any { it in setOf(
                "수락",
                "콜 수락하기",
                "탁송 수락",
                "배차",
                "가배차",
                "운행내역",
                "운행 이력",
                "배차이력",
                "오더이력",
                "취소 완료",
                "배차하시겠습니까",
            ) }
        ) return null
        val values = linkedMapOf<String, String>()
        if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.CALLMANER) {
            // Stopping before lastIndex keeps index + 1 in range; an empty or one-node list runs
            // no iteration.
            for (index in 0 until nodes.lastIndex) {
                if (nodes[index].viewId != "${snapshot.packageName}:id/title" ||
                    nodes[index + 1].viewId != "${snapshot.packageName}:id/titleval"
                ) continue
                // The last line of the title node is the label; all lines of the following
                // titleval node, joined by newlines, are the value.
                val label = parseTrialLines(nodes[index]).lastOrNull() ?: continue
                val value = parseTrialLines(nodes[index + 1]).joinToString("\n")
                // Here any repeated label rejects the screen, even with an equal value.
                if (values.put(label, value) != null) return null
            }
            if (!values.keys.containsAll(listOf("출발지", "도착지", "요금"))) return null
        } else {
            val labels = when (SupportedCallApp.fromPackage(snapshot.packageName)) {
                SupportedCallApp.ICON -> setOf("출발지", "도착지", "요금", "요금구분", "발주처", "오더번호")
                else -> setOf("출발", "도착", "실제수익", "실수익", "수익", "오더번호")
            }
            texts.forEachIndexed { index, text ->
                if (AssignmentFields.label(text) !in labels || index >= texts.lastIndex) return@forEachIndexed
                val label = AssignmentFields.label(text)
                val next = texts[index + 1]
                val nextLabel = AssignmentFields.label(next)
                // A label followed directly by another label has no value and is skipped, so a
                // label is never stored as a value.
                if (nextLabel in labels) return@forEachIndexed
                // A number split from its unit is rejoined: when the next text parses only with
                // "원" passed to AssignmentFields.money and the text after it is "원" or "P", the
                // value becomes e.g. "12,000 P".
                val value = if (label in setOf("실제수익", "실수익", "수익", "요금") &&
                    AssignmentFields.money(next, "원") != null &&
                    AssignmentFields.money(next) == null &&
                    texts.getOrNull(index + 2) in setOf("원", "P")
                ) {
                    "${next} ${texts[index + 2]}"
                } else {
                    next
                }
                // Unlike the title/titleval branch, a repeat with the same value is accepted; only
                // a conflicting value rejects.
                val previous = values.put(label, value)
                if (previous != null && previous != value) return null
            }
            // ICON also needs "오더정보" and all three labels among the texts, even when their values
            // were skipped above.
            if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.ICON &&
                ("오더정보" !in texts || !texts.map { AssignmentFields.label(it) }
                    .containsAll(listOf("출발지", "도착지", "요금구분")))
            ) return null
            if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) {
                val accepted = "배정 완료" in texts && ("도착알림" in texts || "밀어서 고객에게 도착알림" in texts)
                val booking = "운행 시작 전" in texts && "밀어서 운행 시작" in texts
                if (!accepted && !booking) return null
            }
        }

        val kakaoRoute = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) {
            KakaoAssignmentRoute.read(texts)
        } else null
        // Labelled values come first; KakaoAssignmentRoute.read fills a side only when its label
        // is missing.
        val departure = values[if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) "출발" else "출발지"]
            ?: kakaoRoute?.departure
        val destination = values[if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) "도착" else "도착지"]
            ?: kakaoRoute?.destination
        val amountValue = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) {
            values["실제수익"] ?: values["실수익"]
        } else values["요금"]
        // KAKAO reads profit from the texts and all three profit labels, while amountValue, used
        // only in the signature, holds the first two; CALLMANER uses callmanerFare, other apps a
        // strict "원" amount.
        val money = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO) {
            AssignmentFields.kakaoProfit(texts, listOfNotNull(values["실제수익"], values["실수익"], values["수익"]))
        } else {
            amountValue?.let {
                if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.CALLMANER)
                    AssignmentFields.callmanerFare(it)
                else AssignmentFields.money(it, "원", strict = true)
            }
        }
        // The fare row is tried only for KAKAO without profit; kakaoFare being set later forces
        // meaning UNKNOWN and blocks the POINT fallback.
        val kakaoFare = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO && money == null) {
            AssignmentFields.kakaoFare(texts)
        } else null
        val effectiveMoney = money ?: kakaoFare
        val amount = effectiveMoney?.amount
        val unit = effectiveMoney?.unit ?: "원"
        // CALLMANER judges payment only from the fare-type value and three exact texts; other apps
        // let AssignmentFields.payment scan every text.
        val paymentSource = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.CALLMANER)
            listOfNotNull(values["요금구분"]) + texts.filter {
                it in setOf("현금결제", "현금콜입니다.", "카드결제")
            }
        else listOfNotNull(values["요금구분"]) + texts
        var payment = AssignmentFields.payment(paymentSource)
        if (payment == CandidatePayment.UNKNOWN && unit == "P" && kakaoFare == null) {
            payment = CandidatePayment.POINT
        }
        val variant = when (SupportedCallApp.fromPackage(snapshot.packageName)) {
            SupportedCallApp.CALLMANER -> CallmanerVariant.fromPackage(snapshot.packageName).name
            SupportedCallApp.ICON -> IconVariant.fromPackage(snapshot.packageName).wireValue
            else -> "UNKNOWN"
        }
        // The order key must be one distinct value of 1 to 20 digits; two differing CALLMANER
        // numbers give null. Only its hash leaves as orderRef.
        val systemKey = if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.CALLMANER) {
            listOfNotNull(values["오더번호"], values["운행번호"])
        } else {
            listOfNotNull(values["오더번호"])
        }.distinct().singleOrNull()?.takeIf { it.matches(Regex("[0-9]{1,20}")) }
        val systemFingerprint = systemKey?.let(::hash)

        // valueOf throws IllegalArgumentException when LedgerSourceApp lacks the app's name. In
        // the signature a null enters as the text "null". The raw-present flags follow the raw
        // text, not the summary. continuityAnchor is set only for KAKAO when summary changes both
        // non-blank addresses, a null summary included.
        return AssignmentObservation(
            app = LedgerSourceApp.valueOf(SupportedCallApp.fromPackage(snapshot.packageName).name),
            variant = variant,
            departure = departure?.let(::summary),
            destination = destination?.let(::summary),
            amount = amount,
            unit = unit,
            // An amount taken from the fallback fare row has no known meaning.
            meaning = if (amount == null || kakaoFare != null) CandidateAmountMeaning.UNKNOWN else {
                // With a known amount, KAKAO profit counts as NET and other fares as GROSS.
                if (SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO)
                    CandidateAmountMeaning.NET
                else CandidateAmountMeaning.GROSS
            },
            payment = payment,
            sessionSignature = hash("$departure\u0000$destination\u0000$amountValue\u0000$amount\u0000$unit\u0000$payment"),
            rule = "${SupportedCallApp.fromPackage(snapshot.packageName).name}_APK_DETAIL_TRIAL_V3",
            orderRef = systemFingerprint,
            rawDeparturePresent = departure?.isNotBlank() == true,
            rawDestinationPresent = destination?.isNotBlank() == true,
            continuityAnchor = if (
                SupportedCallApp.fromPackage(snapshot.packageName) == SupportedCallApp.KAKAO &&
                !departure.isNullOrBlank() &&
                !destination.isNullOrBlank() &&
                summary(departure) != departure.trim() &&
                summary(destination) != destination.trim()
            ) hash("$departure\u0000$destination\u0000$payment") else null,
        )
    }

    /**
     * A node with text keeps only its text, as the copy drops the description; a blank-text node
     * passes whole, so its description can supply lines.
     */
    private fun parseTrialLines(node: CallNodeSummary): List<String> =
        AssignmentFields.texts(listOf(if (node.text.isBlank()) node else node.copy(description = "")))
}

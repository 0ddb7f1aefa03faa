/*
 * Part of the backend stand-in (see BackendStub): the driving ledger and its AI feedback. Entries are
 * kept per signed-in user (CommunityEndpoints.userOf), with the entries the user's completed LOGI trips
 * made (CompanyEndpoints.ledgerEntries) taken in as auto-detected ones; a business day runs from 06:00 KST (dayPolicy KST_0600_V1) and every total
 * is computed from the stored entries. Writes carry revisions: a stale expectedRevision answers 409,
 * and a repeated manual clientRequestId answers the stored entry as a duplicate. The feedback is a
 * plain text built from the numbers sent (TEST_FIXTURE data only).
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class LedgerEndpoints(private val stub: BackendStub) {
    private val seoul = TimeZone.getTimeZone("Asia/Seoul")
    private val entries = HashMap<Long, MutableList<JsonObject>>()
    private val manualRequests = HashMap<String, Long>()
    /** Ids of trip-made entries already taken in; those keep their ids, so the ledger's own start far above. */
    private val adopted = HashSet<Long>()
    private var nextId = 1_000_000_001L

    fun register() {
        stub.route("GET", "api/ledger/overview.php") { request ->
            val user = stub.community.userOf(request) ?: return@route stub.fail(401, "AUTH", "login required")
            val today = businessDay(System.currentTimeMillis())
            val month = today.take(7)
            val day = dayBounds(today)
            val monthStart = dayBounds("$month-01").first
            val monthEnd = Calendar.getInstance(seoul).apply { timeInMillis = monthStart; add(Calendar.MONTH, 1) }.timeInMillis
            envelope(
                "today" to JsonPrimitive(today), "month" to JsonPrimitive(month),
                "todayTotals" to totals(inRange(user, day.first, day.second)),
                "monthTotals" to totals(inRange(user, monthStart, monthEnd)),
                "rangeStartUtc" to JsonPrimitive(utc(day.first)), "rangeEndUtc" to JsonPrimitive(utc(day.second)),
                "monthStartUtc" to JsonPrimitive(utc(monthStart)), "monthEndUtc" to JsonPrimitive(utc(monthEnd)),
            )
        }
        stub.route("GET", "api/ledger/day.php") { request ->
            val user = stub.community.userOf(request) ?: return@route stub.fail(401, "AUTH", "login required")
            val date = request.query["date"]?.takeIf { it.matches(Regex("""\d{4}-\d{2}-\d{2}""")) }
                ?: return@route stub.fail(400, "INVALID", "date required")
            val (start, end) = dayBounds(date)
            val list = inRange(user, start, end)
            envelope(
                "date" to JsonPrimitive(date), "entries" to JsonArray().apply { list.forEach { add(it) } },
                "totals" to totals(list), "rangeStartUtc" to JsonPrimitive(utc(start)), "rangeEndUtc" to JsonPrimitive(utc(end)),
            )
        }
        stub.route("POST", "api/ledger/update.php") { request -> write(request) { entry ->
            if (entry.get("status").asString == "VOIDED") return@write stub.fail(409, "CONFLICT", "voided")
            if (!amountsValid(request.body)) return@write stub.fail(422, "INVALID", "amounts")
            copyFields(request.body, entry)
            if (request.body.get("confirm")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
                entry.addProperty("status", if (entry.get("entrySource").asString == "MANUAL") "MANUAL_CONFIRMED" else "CONFIRMED")
            }
            null
        } }
        stub.route("POST", "api/ledger/void.php") { request -> write(request) { entry ->
            if (entry.get("status").asString == "VOIDED") return@write stub.fail(409, "CONFLICT", "voided")
            entry.addProperty("status", "VOIDED")
            null
        } }
        stub.route("POST", "api/ledger/manual.php") { request ->
            val user = stub.community.userOf(request) ?: return@route stub.fail(401, "AUTH", "login required")
            if (request.headers["x-ledger-request"] != "1") return@route stub.fail(400, "INVALID", "ledger header")
            val requestId = request.string("clientRequestId") ?: return@route stub.fail(400, "INVALID", "clientRequestId")
            if (!amountsValid(request.body)) return@route stub.fail(422, "INVALID", "amounts")
            val list = entries.getOrPut(user) { mutableListOf() }
            val known = manualRequests["$user|$requestId"]?.let { id -> list.firstOrNull { it.get("id").asLong == id } }
            val entry = known ?: JsonObject().also { created ->
                val id = nextId++
                created.addProperty("id", id)
                created.addProperty("tripId", id)
                created.addProperty("entrySource", "MANUAL")
                created.add("detectedAt", JsonNull.INSTANCE)
                created.add("companyId", JsonNull.INSTANCE)
                created.add("completionEvidence", JsonNull.INSTANCE)
                created.add("original", JsonNull.INSTANCE)
                created.add("potentialDuplicate", JsonNull.INSTANCE)
                created.addProperty("revision", 1)
                copyFields(request.body, created)
                created.addProperty("status", if (request.body.get("confirm")?.asBoolean != false) "MANUAL_CONFIRMED" else "MANUAL_DRAFT")
                list += created
                manualRequests["$user|$requestId"] = id
            }
            envelope("duplicate" to JsonPrimitive(known != null), "entry" to entry, "paymentContext" to (request.body.get("paymentContext") ?: JsonNull.INSTANCE))
        }
        stub.route("POST", "api/ai/ledger-feedback.php") { request ->
            request.bearer ?: return@route stub.fail(401, "AUTH", "login required")
            if (request.string("dataMode") != "TEST_FIXTURE") return@route stub.fail(400, "INVALID", "TEST_FIXTURE only")
            val tone = request.string("tone") ?: return@route stub.fail(400, "INVALID", "tone")
            stub.ok(
                mapOf(
                    "tone" to tone, "dataMode" to "TEST_FIXTURE", "generatedAt" to utc(System.currentTimeMillis()),
                    "daily" to feedback(request.body.getAsJsonObject("daily"), tone),
                    "weekly" to feedback(request.body.getAsJsonObject("weekly"), tone),
                    "monthly" to feedback(request.body.getAsJsonObject("monthly"), tone),
                ),
            )
        }
    }

    /** Looks up the caller's entry, checks its revision, applies [change] and raises the revision. */
    private fun write(request: BackendStub.Request, change: (JsonObject) -> BackendStub.Response?): BackendStub.Response {
        val user = stub.community.userOf(request) ?: return stub.fail(401, "AUTH", "login required")
        if (request.headers["x-ledger-request"] != "1") return stub.fail(400, "INVALID", "ledger header")
        val id = request.body.get("id")?.asLong ?: return stub.fail(400, "INVALID", "id")
        val entry = owned(user).firstOrNull { it.get("id").asLong == id } ?: return stub.fail(404, "NOT_FOUND", "entry")
        if (request.body.get("expectedRevision")?.asInt != entry.get("revision").asInt) return stub.fail(409, "CONFLICT", "stale revision")
        change(entry)?.let { return it }
        entry.addProperty("revision", entry.get("revision").asInt + 1)
        return envelope("entry" to entry)
    }

    private fun envelope(vararg fields: Pair<String, JsonElement>): BackendStub.Response {
        val body = JsonObject()
        body.addProperty("success", true)
        body.addProperty("dayPolicy", "KST_0600_V1")
        body.addProperty("timeZone", "Asia/Seoul")
        fields.forEach { (name, value) -> body.add(name, value) }
        return BackendStub.Response(200, body)
    }

    /** Copies the editable fields; LOGI fills gross and net from the others, T map and Kakao net from the shown amount. */
    private fun copyFields(from: JsonObject, to: JsonObject) {
        fun long(name: String) = from.get(name)?.takeIf { !it.isJsonNull }?.asLong
        fun text(name: String) = from.get(name)?.takeIf { !it.isJsonNull }?.asString?.trim(' ')?.takeIf { it.isNotEmpty() }
        val app = from.get("sourceApp").asString
        val displayed = long("displayedAmount")
        val fee = long("feeAmount")
        val gross = long("grossAmount") ?: displayed.takeIf { app == "LOGI" }
        val net = long("netAmount") ?: when (app) {
            "LOGI" -> if (gross != null && fee != null) gross - fee else null
            "KAKAO", "TMAP" -> displayed
            else -> null
        }
        to.addProperty("sourceApp", app)
        to.addProperty("variant", from.get("variant").asString)
        to.addProperty("completedAt", iso(from.get("completedAt").asLong))
        to.addProperty("callType", from.get("callType").asString)
        listOf("displayedAmount" to displayed, "grossAmount" to gross, "feeAmount" to fee, "netAmount" to net).forEach { (name, value) ->
            to.add(name, value?.let(::JsonPrimitive) ?: JsonNull.INSTANCE)
        }
        listOf("departureSummary", "destinationSummary").forEach { name -> to.add(name, text(name)?.let(::JsonPrimitive) ?: JsonNull.INSTANCE) }
    }

    private fun amountsValid(body: JsonObject): Boolean {
        fun long(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asLong
        val values = listOf("displayedAmount", "grossAmount", "feeAmount", "netAmount").mapNotNull(::long)
        val gross = long("grossAmount"); val fee = long("feeAmount"); val net = long("netAmount")
        return body.get("completedAt")?.asLong?.let { it > 0 } == true &&
            values.all { it in 0..1_000_000_000L } &&
            (gross == null || fee == null || fee <= gross) &&
            (gross == null || fee == null || net == null || net == gross - fee)
    }

    /** The user's entries, taking in their trip-made entries in the ledger's auto-detected shape. */
    private fun owned(user: Long): MutableList<JsonObject> = entries.getOrPut(user) { mutableListOf() }.apply {
        stub.companies.ledgerEntries.filter { it.get("owner").asLong == user && adopted.add(it.get("id").asLong) }.forEach { made ->
            add(autoDetected(made))
        }
    }

    /** A trip-made entry in the ledger's auto-detected shape, as the ledger and the trip answers give it. */
    fun autoDetected(made: JsonObject): JsonObject = made.deepCopy().apply {
        remove("owner")
        addProperty("entrySource", "AUTO_DETECTED")
        add("detectedAt", made.get("completedAt"))
        add("original", JsonObject().also { original ->
            listOf("sourceApp", "variant", "completedAt", "callType", "displayedAmount", "grossAmount", "feeAmount", "netAmount", "departureSummary", "destinationSummary", "companyId")
                .forEach { original.add(it, made.get(it)) }
        })
        add("potentialDuplicate", JsonNull.INSTANCE)
    }

    private fun inRange(user: Long, start: Long, end: Long): List<JsonObject> =
        owned(user).filter { parse(it.get("completedAt").asString) in start until end }

    /** Confirmed amounts summed where known, with the count of entries each sum covers. */
    private fun totals(list: List<JsonObject>): JsonObject {
        val status = { e: JsonObject -> e.get("status").asString }
        val confirmed = list.filter { status(it) == "CONFIRMED" || status(it) == "MANUAL_CONFIRMED" }
        return JsonObject().apply {
            addProperty("confirmedCount", confirmed.size)
            addProperty("pendingCount", list.count { status(it) == "DETECTED" || status(it) == "MANUAL_DRAFT" })
            listOf("Displayed", "Gross", "Fee", "Net").forEach { kind ->
                val known = confirmed.mapNotNull { it.get("${kind.lowercase()}Amount")?.takeIf { v -> !v.isJsonNull }?.asLong }
                add("confirmed${kind}Amount", if (known.isEmpty()) JsonNull.INSTANCE else JsonPrimitive(known.sum()))
                addProperty("${kind.lowercase()}KnownCount", known.size)
            }
        }
    }

    private fun feedback(period: JsonObject?, tone: String): Map<String, Any?> {
        val type = period?.get("periodType")?.asString ?: "DAILY"
        val calls = period?.get("totalCalls")?.asInt ?: 0
        val days = period?.getAsJsonObject("periodSummary")?.get("workingDayCount")?.asInt ?: 0
        val needed = when (type) { "WEEKLY" -> 3; "MONTHLY" -> 7; else -> 1 }
        if (period == null || calls == 0 || days < needed) {
            return mapOf("available" to false, "unavailableReason" to "운행 기록이 ${needed}일 이상 필요합니다 (현재 ${days}일)")
        }
        val revenue = period.get("totalRevenue").asLong
        val net = period.get("totalNetRevenue").asLong
        val rate = when (type) {
            "DAILY" -> period.get("dailyAchievementRate").asDouble
            "MONTHLY" -> period.get("monthlyAchievementRate").asDouble
            else -> null
        }
        val voice = when (tone) { "GENTLE" -> "잘하고 있어요"; "STRICT" -> "더 밀어붙이세요"; else -> "현재 흐름입니다" }
        return mapOf(
            "available" to true,
            "summary" to "$type 매출 ${won(revenue)} · ${calls}콜 · 순익 ${won(net)} · $voice",
            "goalAssessment" to (rate?.let { "목표 대비 %.1f%%".format(Locale.ROOT, it) } ?: "이 기간의 목표는 없습니다"),
            "strengths" to listOf("콜당 평균 순익 ${won(net / calls)}"),
            "cautions" to listOf("수수료 합계 ${won(period.get("totalFee").asLong)}"),
            "nextActions" to listOf(if ((rate ?: 100.0) < 100.0) "남은 목표 ${won(period.get("remainingDailyTargetAmount").asLong)}" else "현재 페이스 유지"),
        )
    }

    private fun won(value: Long) = "%,d원".format(Locale.KOREA, value)

    private fun businessDay(time: Long): String = format("yyyy-MM-dd", seoul).format(Date(time - SIX_HOURS))

    private fun dayBounds(date: String): Pair<Long, Long> {
        val start = format("yyyy-MM-dd HH:mm", seoul).parse("$date 06:00")!!.time
        return start to start + 86_400_000L
    }

    private fun utc(time: Long) = format("yyyy-MM-dd HH:mm:ss.SSS", UTC).format(Date(time))

    private fun iso(time: Long) = format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", UTC).format(Date(time))

    private fun parse(value: String) = format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", UTC).parse(value)!!.time

    private fun format(pattern: String, zone: TimeZone) = SimpleDateFormat(pattern, Locale.ROOT).apply { timeZone = zone }

    private companion object {
        const val SIX_HOURS = 21_600_000L
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
    }
}

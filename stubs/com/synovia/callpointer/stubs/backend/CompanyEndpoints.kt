/*
 * Part of the backend stand-in (see BackendStub): companies, their reviews and LOGI trips, kept in
 * memory. A completed trip (`api/trips/complete.php`) finds its company by phone or name, or makes
 * it, and makes its ledger entry (kept in `ledgerEntries` for the ledger endpoints to list). A driver
 * reviews only a completed, non-test trip of their own, once per trip; updates check the revision.
 * The user of a request is CommunityEndpoints.userOf.
 */
package com.synovia.callpointer.stubs.backend

import com.google.gson.JsonObject
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CompanyEndpoints(private val stub: BackendStub, private val community: CommunityEndpoints) {
    class Company(val id: Long, val displayName: String, val phone: String?)
    class Review(val id: Long, val tripId: Long, val owner: Long, val companyId: Long, var rating: Int, var shortReview: String, val createdAt: String) {
        var revision = 1
    }

    val companies = ArrayList<Company>()
    /** Trips as the app's SavedLogiTrip reads them, with the owner in `owner`. */
    val trips = ArrayList<JsonObject>()
    val reviews = ArrayList<Review>()
    /** Ledger entries made by completed trips (LedgerEntryDto fields), with the owner in `owner`. */
    val ledgerEntries = ArrayList<JsonObject>()
    private var nextId = 1L
    private val pageSize = 20

    fun register() {
        route("GET", "api/companies/search.php") { request ->
            val q = request.query["q"].orEmpty().trim()
            val digits = q.filter { it.isDigit() }
            val rows = companies.filter {
                q.isEmpty() || normalized(it.displayName).contains(normalized(q)) || (digits.length >= 2 && it.phone?.contains(digits) == true)
            }
            paged(rows.map { companyJson(it) }, request, "companies")
        }
        route("GET", "api/companies/detail.php") { request ->
            val company = companies.firstOrNull { it.id == request.query["id"]?.toLongOrNull() } ?: return@route stub.fail(404, "NOT_FOUND", "업체를 찾을 수 없습니다.")
            stub.ok(mapOf("company" to companyJson(company)))
        }
        route("GET", "api/companies/reviews.php") { request ->
            val id = request.query["id"]?.toLongOrNull()
            paged(reviews.filter { it.companyId == id }.sortedByDescending { it.id }.map { publishedJson(it) }, request, "reviews")
        }
        route("GET", "api/companies/reviewable-trips.php") { request ->
            val user = community.userOf(request) ?: return@route unauthorized()
            val id = request.query["id"]?.toLongOrNull()
            val rows = trips.filter { owner(it) == user && long(it, "companyId") == id && it.get("isTest")?.asBoolean != true }.sortedByDescending { long(it, "id") }
            paged(rows.map { trip ->
                JsonObject().apply {
                    listOf("id", "sourceApp", "departureText", "destinationText", "displayedAmount", "completedAt", "isTest").forEach { add(it, trip.get(it)) }
                    addProperty("displayedUnit", "원")
                    addProperty("reviewStatus", if (reviews.any { it.tripId == long(trip, "id") }) "written" else "none")
                }
            }, request, "trips")
        }
        route("GET", "api/companies/my-reviews.php") { request ->
            val user = community.userOf(request) ?: return@route unauthorized()
            val id = request.query["id"]?.toLongOrNull()
            paged(reviews.filter { it.owner == user && it.companyId == id }.sortedByDescending { it.id }.map { ownedJson(it) }, request, "myReviews")
        }
        route("POST", "api/company-reviews/create.php") { request -> review(request, create = true) }
        route("POST", "api/company-reviews/update.php") { request -> review(request, create = false) }
        route("GET", "api/trips/company.php") { request ->
            community.userOf(request) ?: return@route unauthorized()
            stub.ok(mapOf("company" to find(request.query["name"], request.query["phone"])?.let { companyJson(it) }))
        }
        route("POST", "api/trips/complete.php") { request -> complete(request) }
        route("GET", "api/trips/mine.php") { request ->
            val user = community.userOf(request) ?: return@route unauthorized()
            paged(trips.filter { owner(it) == user }.sortedByDescending { long(it, "id") }, request, "trips")
        }
        route("GET", "api/trips/capabilities.php") { stub.ok(mapOf("logiVariants" to listOf("D1", "D2", "D3"))) }
    }

    private fun route(method: String, path: String, handler: (BackendStub.Request) -> BackendStub.Response) =
        stub.route(method, path) { request -> synchronized(this) { handler(request) } }

    private fun unauthorized() = stub.fail(401, "AUTH_REQUIRED", "로그인이 필요합니다.")
    private fun long(obj: JsonObject, key: String): Long? = obj.get(key)?.takeIf { !it.isJsonNull }?.asLong
    private fun owner(trip: JsonObject) = long(trip, "owner")
    private fun normalized(name: String) = Normalizer.normalize(name, Normalizer.Form.NFKC).trim().replace(Regex("\\s+"), " ").lowercase()
    private fun digits(phone: String?) = phone?.filter { it.isDigit() }?.takeIf { it.length >= 8 }
    private fun utc(millis: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    /** Pages by the id of the last row sent (`cursor`); `nextCursor` is null on the last page. */
    private fun paged(rows: List<JsonObject>, request: BackendStub.Request, key: String): BackendStub.Response {
        val cursor = request.query["cursor"]?.toLongOrNull()
        val rest = if (cursor == null) rows else rows.dropWhile { long(it, "id") != cursor }.drop(1)
        val page = rest.take(pageSize)
        return stub.ok(mapOf(key to page, "nextCursor" to if (rest.size > pageSize) long(page.last(), "id") else null))
    }

    private fun companyJson(c: Company): JsonObject {
        val own = reviews.filter { it.companyId == c.id }
        return JsonObject().apply {
            addProperty("id", c.id); addProperty("displayName", c.displayName); addProperty("identityStatus", "UNVERIFIED")
            add("aliases", stub.gson.toJsonTree(emptyList<String>()))
            add("summary", JsonObject().apply {
                if (own.isNotEmpty()) addProperty("averageRating", own.map { it.rating }.average())
                addProperty("reviewCount", own.size)
                own.maxByOrNull { it.id }?.let { addProperty("latestPublishedReview", it.shortReview) }
            })
        }
    }

    private fun publishedJson(r: Review) = JsonObject().apply {
        addProperty("id", r.id); addProperty("rating", r.rating); addProperty("shortReview", r.shortReview)
        addProperty("createdAt", r.createdAt); addProperty("verifiedTrip", true)
    }

    private fun ownedJson(r: Review) = JsonObject().apply {
        addProperty("id", r.id); addProperty("tripId", r.tripId); addProperty("rating", r.rating)
        addProperty("shortReview", r.shortReview); addProperty("visibility", "PUBLIC"); addProperty("revision", r.revision)
    }

    private fun find(name: String?, phone: String?): Company? =
        digits(phone)?.let { p -> companies.firstOrNull { it.phone == p } }
            ?: name?.takeIf { it.isNotBlank() }?.let { n -> companies.firstOrNull { normalized(it.displayName) == normalized(n) } }

    private fun review(request: BackendStub.Request, create: Boolean): BackendStub.Response {
        val user = community.userOf(request) ?: return unauthorized()
        if (request.headers["x-company-request"] != "1") return stub.fail(400, "BAD_REQUEST", "요청 형식이 아닙니다.")
        val body = request.body
        val tripId = long(body, "tripId")
        val rating = body.get("rating")?.asInt ?: 0
        val text = body.get("shortReview")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        if (rating !in 1..5 || text.codePointCount(0, text.length) > 120 || text.any { it.isISOControl() }) return stub.fail(400, "INVALID_REVIEW", "별점과 의견을 확인해주세요.")
        val trip = trips.firstOrNull { long(it, "id") == tripId && owner(it) == user && it.get("isTest")?.asBoolean != true }
            ?: return stub.fail(404, "NOT_FOUND", "리뷰할 수 있는 운행이 아닙니다.")
        val existing = reviews.firstOrNull { it.tripId == tripId }
        if (create) {
            if (existing != null) return stub.fail(409, "ALREADY_REVIEWED", "이미 리뷰한 운행입니다.")
            val review = Review(nextId++, tripId!!, user, long(trip, "companyId")!!, rating, text, utc(System.currentTimeMillis()))
            reviews += review
            return stub.ok(mapOf("review" to ownedJson(review)))
        }
        if (existing == null || existing.owner != user) return stub.fail(404, "NOT_FOUND", "리뷰가 없습니다.")
        if (long(body, "expectedRevision")?.toInt() != existing.revision) return stub.fail(409, "REVISION_CHANGED", "리뷰가 변경됐습니다.")
        existing.rating = rating; existing.shortReview = text; existing.revision++
        return stub.ok(mapOf("review" to ownedJson(existing)))
    }

    private fun complete(request: BackendStub.Request): BackendStub.Response {
        val user = community.userOf(request) ?: return unauthorized()
        if (request.headers["x-company-request"] != "1") return stub.fail(400, "BAD_REQUEST", "요청 형식이 아닙니다.")
        val body = request.body
        val callId = body.get("sourceCallId")?.asString ?: return stub.fail(400, "BAD_REQUEST", "콜 번호가 없습니다.")
        val sourceApp = body.get("sourceApp")?.asString ?: "LOGI"
        trips.firstOrNull { owner(it) == user && it.get("sourceApp").asString == sourceApp && it.get("sourceCallId").asString == callId }?.let { trip ->
            return stub.ok(mapOf("duplicate" to true, "trip" to trip, "ledgerEntry" to ledgerEntries.firstOrNull { long(it, "tripId") == long(trip, "id") }?.let(stub.ledger::autoDetected)))
        }
        val gross = long(body, "displayedAmount") ?: 0L
        val fee = long(body, "depositAmount") ?: 0L
        if (gross < 0 || fee < 0 || fee > gross) return stub.fail(400, "BAD_AMOUNT", "금액을 확인해주세요.")
        val name = body.get("companyName")?.asString.orEmpty().trim()
        val phone = body.get("officePhone")?.asString
        val company = find(name, phone) ?: name.takeIf { it.isNotEmpty() }?.let { Company(nextId++, it, digits(phone)).also { c -> companies += c } }
        val completedAt = utc(long(body, "completedAt") ?: System.currentTimeMillis())
        val isTest = body.get("isTest")?.asBoolean == true
        val variant = body.get("variant")?.asString
        val trip = JsonObject().apply {
            addProperty("id", nextId++); addProperty("owner", user); addProperty("sourceApp", sourceApp); addProperty("sourceCallId", callId)
            addProperty("departureText", body.get("departureText")?.asString.orEmpty()); addProperty("destinationText", body.get("destinationText")?.asString.orEmpty())
            addProperty("displayedAmount", gross); addProperty("grossRevenue", gross); addProperty("feeAmount", fee); addProperty("netRevenue", gross - fee)
            addProperty("completedAt", completedAt); addProperty("companyId", company?.id); addProperty("isTest", isTest); addProperty("variant", variant)
        }
        trips += trip
        val entry = JsonObject().apply {
            addProperty("id", nextId++); addProperty("owner", user); addProperty("tripId", long(trip, "id")); addProperty("sourceApp", sourceApp)
            addProperty("variant", variant); addProperty("completedAt", completedAt); addProperty("callType", "DRIVER")
            addProperty("displayedAmount", gross); addProperty("grossAmount", gross); addProperty("feeAmount", fee); addProperty("netAmount", gross - fee)
            addProperty("departureSummary", trip.get("departureText").asString); addProperty("destinationSummary", trip.get("destinationText").asString)
            addProperty("companyId", company?.id); addProperty("status", "DETECTED"); addProperty("entrySource", "TRIP")
            addProperty("completionEvidence", body.get("evidence")?.asString)
            listOf("traceRef", "sessionRef", "completionAttemptRef").forEach { add(it, body.get(it)) }
            addProperty("revision", 1)
        }
        ledgerEntries += entry
        return stub.ok(mapOf("duplicate" to false, "trip" to trip, "ledgerEntry" to stub.ledger.autoDetected(entry)))
    }
}

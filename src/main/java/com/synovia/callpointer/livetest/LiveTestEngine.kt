package com.synovia.callpointer.livetest

import com.synovia.callpointer.data.repository.AssignmentCandidateRepository
import com.synovia.callpointer.data.repository.CandidateStorage
import com.synovia.callpointer.data.repository.LedgerDay
import com.synovia.callpointer.data.repository.LedgerRepository
import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.LedgerBusinessDay
import com.synovia.callpointer.domain.ledger.LedgerDetectedSnapshot
import com.synovia.callpointer.domain.ledger.LedgerEditDraft
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntryCalculationPolicy
import com.synovia.callpointer.domain.ledger.LedgerEntryCallType
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerEntryStatus
import com.synovia.callpointer.domain.ledger.LedgerOverview
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualReceipt
import com.synovia.callpointer.domain.trip.TripOverlayMode
import com.synovia.callpointer.signal.AssignmentCandidateParser
import com.synovia.callpointer.signal.CallScreenSnapshot
import com.synovia.callpointer.signal.CallWindowKey
import com.synovia.callpointer.signal.CandidateAddressSummary
import com.synovia.callpointer.signal.CompletionReviewDraft
import com.synovia.callpointer.signal.CompletionReviewPolicy
import com.synovia.callpointer.signal.LogiLifecycleDetector
import com.synovia.callpointer.signal.SupportedCallApp
import java.util.UUID

/**
 * One local read test of one driver app. Everything it records stays in memory: observations, a
 * candidate store behind a real AssignmentCandidateRepository, an isolated ledger and company review
 * drafts. It lasts one hour unless extended.
 */
class LiveTestEngine(val pkg: String, val started: Long) {
    val id: String = UUID.randomUUID().toString()
    var expires: Long = started + HOUR
        private set
    @Volatile var active = true
        private set
    private val recorded = ArrayList<LiveObservation>()
    val observations: List<LiveObservation> get() = synchronized(recorded) { recorded.toList() }
    val memory = MemoryCandidates()
    val repository = AssignmentCandidateRepository(memory) { OWNER }
    val ledger = MemoryLedger()
    val companyReviews = MemoryReviews()
    var completionCount = 0
        private set
    var completionStorageStatus = "완료 판독 대기"
        private set
    private val detector = if (SupportedCallApp.fromPackage(pkg) == SupportedCallApp.LOGI) LogiLifecycleDetector(pkg) else null
    private val references = LinkedHashMap<String, String>()
    private var visibleWindows: Set<CallWindowKey> = emptySet()
    private var completedKeys = HashSet<String>()

    suspend fun observe(id: String, s: CallScreenSnapshot, event: String) {
        if (!active || id != this.id || s.packageName != pkg) return
        // At most 60 observations are kept; one more ends the session.
        check(recorded.size < MAX_OBSERVATIONS) { "LIVE_TEST_LIMIT" }
        val observation = AssignmentCandidateParser.parse(s)
        val candidate = observation?.let {
            repository.observe(
                AssignmentCandidate(
                    owner = OWNER,
                    identityKey = it.orderRef?.let { ref -> "order:${AssignmentCandidateParser.hash(ref)}" }
                        ?: "session:${it.sessionSignature}",
                    identityStrength = if (it.orderRef != null) "ORDER_HASH" else "SESSION_SIGNATURE",
                    sourceApp = it.app, packageName = pkg, variant = it.variant,
                    firstSeen = s.timestamp, lastSeen = s.timestamp,
                    departure = it.departure, destination = it.destination, amount = it.amount, unit = it.unit,
                    meaning = it.meaning, payment = it.payment, rule = it.rule,
                    rawDepartureObserved = it.rawDeparturePresent, rawDestinationObserved = it.rawDestinationPresent,
                ),
            )
        }
        val session = detector?.observe(s)
        if (session != null && session.mode == TripOverlayMode.COMPLETED && completedKeys.add(session.key)) complete(session)
        val visible = s.nodes.filter { it.visible }
        val clues = visible.map { it.viewId.substringAfter(":id/", "") }.filter { it.isNotEmpty() }.distinct().take(24)
        val record = LiveObservation(
            at = s.timestamp, packageName = s.packageName, window = s.windowId, nodes = s.nodes.size,
            truncated = s.truncated, event = event,
            rule = observation?.rule ?: "NO_RULE",
            clues = clues.joinToString(", "),
            extracted = observation?.let { "금액 ${it.amount ?: "-"}${it.unit} · ${it.meaning} · ${it.payment}" } ?: "추출 없음",
            summary = observation?.let { "${it.departure ?: "출발 미확인"} → ${it.destination ?: "도착 미확인"}" } ?: "요약 없음",
            candidate = candidate?.let { candidateReference(it.id) } ?: "후보 없음",
            lifecycle = session?.mode?.name ?: "NONE",
            evidence = visible.filter { it.viewId == "android:id/message" || it.viewId.substringAfter("$pkg:id/", "") in LOGI_READS }.mapNotNull { node ->
                listOf(node.text, node.description).firstOrNull { it.isNotBlank() }
                    ?.let { if (node.viewId.substringAfter(":id/") in setOf("txtStart", "txtDest")) CandidateAddressSummary.persistent(it) else it }?.let(::redact)
            }.take(40),
        )
        synchronized(recorded) { recorded += record }
    }

    fun click(id: String, viewId: String, window: Int, at: Long) {
        if (active && id == this.id) detector?.click(viewId, window, at)
    }

    fun windows(keys: Set<CallWindowKey>) {
        visibleWindows = keys
        if (keys.none { it.packageName == pkg }) detector?.interrupt()
    }

    fun stop() { active = false }

    /** Exactly one more hour from now; refused once stopped. */
    fun extend(now: Long) {
        check(active) { "중지된 시험은 연장할 수 없습니다" }
        expires = now + HOUR
    }

    /** A test reference for a candidate, never its order id. */
    fun candidateReference(id: String): String = synchronized(references) {
        references.getOrPut(id) { "T${references.size + 1}" }
    }

    /** The redacted archive: observations with digits and amounts masked, no ledger amounts. */
    fun shareText(): String = buildString {
        appendLine("live-test ${id.take(8)} $pkg")
        appendLine("started ${started} expires ${expires} active ${active}")
        appendLine("candidates ${memory.rows.size} ledger ${ledger.rows.size} completions ${completionCount}")
        observations.forEach { o ->
            appendLine("${o.at} w${o.window} n${o.nodes} t${o.truncated} ${o.event} ${o.rule} ${o.lifecycle} ${o.candidate}")
            appendLine("  clues: ${o.clues}")
            appendLine("  ${redact(o.summary)}")
            o.evidence.forEach { appendLine("  | $it") }
        }
    }

    private fun complete(session: com.synovia.callpointer.signal.LogiSession) {
        completionCount += 1
        val completedAt = session.completedAt ?: return
        val entry = ledger.detected(
            LedgerEditDraft(
                sourceApp = LedgerSourceApp.LOGI, variant = session.variant, completedAt = completedAt,
                callType = LedgerEntryCallType.DRIVER, displayedAmount = session.gross, grossAmount = session.gross,
                feeAmount = session.fee, netAmount = session.net,
                departureSummary = AssignmentCandidateParser.summary(session.departure),
                destinationSummary = AssignmentCandidateParser.summary(session.destination),
            ),
            detectedAt = session.observedAt, evidence = session.evidence,
        )
        completionStorageStatus = if (entry != null) "시험 장부 저장됨 · 메모리 전용" else "시험 장부 저장 불가 · 금액 확인 필요"
        if (entry != null) companyReviews.observe(entry.id, session.variant, session.company, completedAt)
    }

    /** Candidate store in memory. */
    class MemoryCandidates : CandidateStorage {
        val rows = LinkedHashMap<String, AssignmentCandidate>()
        override suspend fun list(owner: String): List<AssignmentCandidate> = synchronized(rows) { rows.values.filter { it.owner == owner } }
        override suspend fun put(value: AssignmentCandidate, insert: Boolean) { synchronized(rows) { rows[value.id] = value } }
    }

    /** Ledger in memory; requests are kept, and one response may be dropped on purpose. */
    class MemoryLedger : LedgerRepository {
        val rows = LinkedHashMap<Long, LedgerEntry>()
        val requests = ArrayList<String>()
        @Volatile var loseNextResponse = false
        private var nextId = 1L
        private val manualRequests = HashMap<String, Long>()

        /** Saves the entry, then drops the answer when asked to, as a lost response would. */
        private fun store(request: String, entry: LedgerEntry): LedgerEntry {
            synchronized(rows) { requests += request; rows[entry.id] = entry }
            if (loseNextResponse) { loseNextResponse = false; throw java.io.IOException("LIVE_TEST_RESPONSE_LOST") }
            return entry
        }

        internal fun detected(values: LedgerEditDraft, detectedAt: Long, evidence: String?): LedgerEntry? {
            if (!values.valid()) return null
            val id = synchronized(rows) { nextId++ }
            val original = LedgerDetectedSnapshot(
                values.sourceApp, values.variant, values.completedAt, values.callType, values.displayedAmount,
                values.grossAmount, values.feeAmount, values.netAmount, values.departureSummary, values.destinationSummary, null,
            )
            return entry(id, values, LedgerEntryStatus.DETECTED, LedgerEntrySource.AUTO_DETECTED, detectedAt, evidence, original, 1)
                .also { synchronized(rows) { rows[it.id] = it } }
        }

        private fun entry(
            id: Long, v: LedgerEditDraft, status: LedgerEntryStatus, source: LedgerEntrySource,
            detectedAt: Long?, evidence: String?, original: LedgerDetectedSnapshot?, revision: Int,
        ) = LedgerEntry(
            id, id, v.sourceApp, v.variant, v.completedAt, detectedAt, v.callType, v.displayedAmount, v.grossAmount,
            v.feeAmount, v.netAmount, v.departureSummary, v.destinationSummary, null, status, source, evidence,
            null, null, null, revision, null, original,
        )

        private fun all() = synchronized(rows) { rows.values.toList() }

        override suspend fun overview(): LedgerOverview {
            val today = LedgerBusinessDay.today()
            val month = today.take(7)
            val (dayStart, dayEnd) = LedgerBusinessDay.bounds(today)
            val (monthStart, monthEnd) = LedgerBusinessDay.monthBounds(month)
            return LedgerOverview(
                today, month,
                LedgerEntryCalculationPolicy.totals(all().filter { it.completedAt in dayStart until dayEnd }),
                LedgerEntryCalculationPolicy.totals(all().filter { it.completedAt in monthStart until monthEnd }),
            )
        }

        override suspend fun day(date: String): LedgerDay {
            val (start, end) = LedgerBusinessDay.bounds(date)
            val entries = LedgerEntryCalculationPolicy.sorted(all().filter { it.completedAt in start until end })
            return LedgerDay(date, entries, LedgerEntryCalculationPolicy.totals(entries))
        }

        override suspend fun manual(draft: ManualLedgerDraft): ManualReceipt {
            require(draft.valid())
            val known = synchronized(rows) { manualRequests[draft.clientRequestId]?.let { rows[it] } }
            if (known != null) return ManualReceipt(known)
            val id = synchronized(rows) { nextId++.also { manualRequests[draft.clientRequestId] = it } }
            val status = if (draft.confirm) LedgerEntryStatus.MANUAL_CONFIRMED else LedgerEntryStatus.MANUAL_DRAFT
            return ManualReceipt(store(draft.clientRequestId, entry(id, draft.values, status, LedgerEntrySource.MANUAL, null, null, null, 1)))
        }

        override suspend fun manualCandidate(draft: ManualLedgerDraft, ownerBinding: String): ManualReceipt = manual(draft)

        override suspend fun update(entry: LedgerEntry, values: LedgerEditDraft, confirm: Boolean?): LedgerEntry {
            require(values.valid() && entry.status != LedgerEntryStatus.VOIDED)
            val status = when {
                confirm != true -> entry.status
                entry.entrySource == LedgerEntrySource.MANUAL -> LedgerEntryStatus.MANUAL_CONFIRMED
                else -> LedgerEntryStatus.CONFIRMED
            }
            return store("update:${entry.id}", entry(entry.id, values, status, entry.entrySource, entry.detectedAt, entry.completionEvidence, entry.original, entry.revision + 1))
        }

        override suspend fun void(entry: LedgerEntry): LedgerEntry =
            store("void:${entry.id}", entry.copy(status = LedgerEntryStatus.VOIDED, revision = entry.revision + 1))
    }

    /** Company review drafts of test completions; saving never leaves the device. */
    class MemoryReviews {
        private val drafts = LinkedHashMap<Long, CompletionReviewDraft>()
        var savedCount = 0
            private set

        internal fun observe(entryId: Long, variant: String, company: String, completedAt: Long) {
            synchronized(drafts) {
                drafts.getOrPut(entryId) {
                    CompletionReviewDraft(OWNER, "live:$entryId", variant, company, completedAt, companyId = 1L, tripId = entryId)
                }
            }
        }

        fun draft(entryId: Long, variant: String, completedAt: Long): CompletionReviewDraft = synchronized(drafts) {
            drafts.getOrPut(entryId) { CompletionReviewDraft(OWNER, "live:$entryId", variant, "", completedAt, companyId = 1L, tripId = entryId) }
        }

        fun input(entryId: Long, rating: Int?, comment: String) {
            synchronized(drafts) {
                val current = drafts[entryId] ?: return
                if (current.sent || (rating != null && rating !in 1..5) || comment.length > 120) return
                drafts[entryId] = current.copy(rating = rating, comment = comment, status = "입력 보관됨 · 아직 전송하지 않음")
            }
        }

        fun save(entryId: Long): String = synchronized(drafts) {
            val current = drafts[entryId] ?: return "평가 대상 없음"
            if (current.sent) return "평가 전송 완료"
            if (!CompletionReviewPolicy.eligible(current)) return "업체 확인·운행 저장·별점 선택 후 전송 가능 · 입력 보관됨"
            savedCount += 1
            drafts[entryId] = current.copy(sent = true, status = "평가 전송 완료")
            "평가 전송 완료"
        }
    }

    companion object {
        const val OWNER = "live-test"
        private const val HOUR = 3_600_000L
        private const val MAX_OBSERVATIONS = 60
        /** The LOGI node ids LogiLifecycleDetector reads (besides android:id/message); txtStart and txtDest hold addresses. */
        private val LOGI_READS = setOf(
            "txtTitle", "txtTNo", "txtStart", "txtDest", "txtCharge", "txtDepositAmount", "txtBranchName", "btnOfficeCall",
            "btnComplete", "btnCancelAlloc", "btnRiderMemo", "btnOk", "btnCancel", "txtCancel", "txtDetail", "txtMsg",
        )

        /** Masks digits, so phone numbers, order numbers and amounts do not leave in the archive. */
        fun redact(text: String): String = text.replace(Regex("[0-9]"), "#").take(160)
    }
}

/*
 * Stores each owner's assignment candidates in CandidateStorage and moves them through their
 * states. observe creates or merges candidates; submit, result and linked carry a manual draft
 * through to a ledger link; linkLogiCompletion links detected LOGI completions; exclude and reuse
 * set candidates aside. Every write runs under one Mutex and reads the owner's whole list first.
 * Before writing, each write re-checks owner(), so an account change between the read and the
 * write throws instead of writing under the wrong owner.
 */
package com.synovia.callpointer.data.repository

import com.synovia.callpointer.domain.ledger.AssignmentCandidate
import com.synovia.callpointer.domain.ledger.CandidateAmountMeaning
import com.synovia.callpointer.domain.ledger.CandidatePayment
import com.synovia.callpointer.domain.ledger.CandidateState
import com.synovia.callpointer.domain.ledger.CandidateSubmissionPolicy
import com.synovia.callpointer.domain.ledger.LedgerEntry
import com.synovia.callpointer.domain.ledger.LedgerEntrySource
import com.synovia.callpointer.domain.ledger.LedgerSourceApp
import com.synovia.callpointer.domain.ledger.ManualLedgerDraft
import com.synovia.callpointer.domain.ledger.ManualMatch
import com.synovia.callpointer.domain.ledger.ManualReceipt
import com.synovia.callpointer.domain.ledger.ManualSavePolicy
import com.synovia.callpointer.domain.ledger.ManualSaveReview
import com.synovia.callpointer.signal.LogiCandidateLink
import com.synovia.callpointer.signal.LogiVariant
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AssignmentCandidateRepository(
    private val storage: CandidateStorage,
    private val owner: suspend () -> String?,
) {
    /**
     * Serialises read-modify-write sequences so that two calls cannot read the same list and then
     * overwrite each other's put; list() does not take it.
     */
    private val lock = Mutex()

    suspend fun list(): List<AssignmentCandidate> {
        // Returns an empty list when no owner is available. The second owner() check throws rather
        // than return rows read for an owner who has since changed.
        val current = owner() ?: return emptyList()
        val result = storage.list(current)
        check(owner() == current)
        return result
    }

    suspend fun observe(value: AssignmentCandidate): AssignmentCandidate = lock.withLock {
        // A null or different current owner throws before anything is read.
        check(owner() == value.owner)
        // Identity keys are scoped by app, package and variant.
        val scope = "${value.sourceApp}|${value.packageName}|${value.variant}|"
        // Adds the prefix only when it is missing, so repeated observations keep the same key: a
        // scope "A|p|v|" with key "k" becomes "A|p|v|k", and a key already starting with the scope
        // is kept as it is.
        val scoped = value.copy(
            identityKey = if (value.identityKey.startsWith(scope)) value.identityKey else "$scope${value.identityKey}",
        )
        val all = storage.list(value.owner)
        val old = all.firstOrNull { it.identityKey == scoped.identityKey }
        val next = if (old == null) scoped else enrich(old, scoped)
        // Refuses a new identity once the owner holds 5,000 candidates, but an existing identity
        // still merges.
        check(old != null || all.size < 5_000) { "후보 보관 한도 · 기존 연결은 보존합니다" }
        check(owner() == value.owner)
        // Writes nothing when the merge produced an equal value; the flag is true only when no
        // stored candidate had this identity.
        if (next != old) storage.put(next, old == null)
        next
    }

    /**
     * Helper for updates to one candidate: single throws if the id is absent or repeated, and a
     * failing check inside block aborts before the put.
     */
    private suspend fun change(id: String, block: (AssignmentCandidate) -> AssignmentCandidate): AssignmentCandidate = lock.withLock {
        val current = owner() ?: error("로그인 확인 필요")
        val old = storage.list(current).single { it.id == id }
        check(owner() == current)
        val next = block(old)
        storage.put(next, false)
        next
    }

    suspend fun submit(id: String, draft: ManualLedgerDraft): AssignmentCandidate = change(id) { candidate ->
        check(candidate.state !in setOf(CandidateState.LINKED, CandidateState.EXCLUDED))
        check(draft.clientRequestId == candidate.requestId && CandidateSubmissionPolicy.valid(draft))
        // TMAP and KAKAO drafts need a payment context, unless the candidate is a NET amount in
        // unit "P" paid by POINT.
        check(candidate.sourceApp !in setOf(LedgerSourceApp.TMAP, LedgerSourceApp.KAKAO) ||
            draft.paymentContext != null ||
            (candidate.unit == "P" && candidate.meaning == CandidateAmountMeaning.NET && candidate.payment == CandidatePayment.POINT))
        check(draft.values.sourceApp == candidate.sourceApp && draft.values.variant == candidate.variant)
        // A candidate that already carries a ledger id cannot be submitted again, even when its
        // state is RESULT_UNKNOWN.
        check(candidate.ledgerId == null) { "기존 저장 기록을 확인해주세요" }
        candidate.copy(state = CandidateState.RESULT_UNKNOWN, submitted = draft.copy(values = draft.values.copy()))
    }

    // Merges a repeated observation into an existing candidate, recording fields that disagree.
    private fun enrich(old: AssignmentCandidate, incoming: AssignmentCandidate): AssignmentCandidate {
        // lastSeen always moves to the later timestamp, even when the guard below skips field
        // merging.
        val base = old.copy(lastSeen = maxOf(old.lastSeen, incoming.lastSeen))
        // Fields merge only when both sides share one of the two listed strengths, the candidate
        // still needs completion and nothing has been submitted.
        if (old.identityStrength !in setOf("APK_ORDER_HASH", "CONTINUOUS_DETAIL") ||
            incoming.identityStrength != old.identityStrength ||
            old.state != CandidateState.NEEDS_COMPLETION ||
            old.submitted != null
        ) return base

        val conflicts = (old.fieldConflicts ?: emptySet()).toMutableSet()
        // Fills a missing old value from the incoming one. When both are present and differ, it
        // keeps the old value and records the field name: departure "A" against "B" stays "A" and
        // adds "departure".
        fun <T : Any> choose(field: String, left: T?, right: T?): T? = when {
            left == null -> right
            right == null || left == right -> left
            else -> { conflicts += field; left }
        }
        val departure = choose("departure", old.departure, incoming.departure)
        val destination = choose("destination", old.destination, incoming.destination)
        // Amount, unit and meaning are compared as one triple, so a mismatch in any of them
        // records a single "money" conflict.
        val oldMoney = old.amount?.let { Triple(it, old.unit, old.meaning) }
        val newMoney = incoming.amount?.let { Triple(it, incoming.unit, incoming.meaning) }
        val money = when {
            oldMoney == null || newMoney == null -> choose("money", oldMoney, newMoney)
            // Same amount and unit with an UNKNOWN old meaning takes the incoming triple without a
            // conflict: (1000, "P", UNKNOWN) with (1000, "P", NET) gives NET.
            oldMoney.first == newMoney.first &&
                oldMoney.second == newMoney.second &&
                oldMoney.third == CandidateAmountMeaning.UNKNOWN -> newMoney
            else -> choose("money", oldMoney, newMoney)
        }
        // UNKNOWN counts as absent, so a known payment fills it in, while two different known
        // payments conflict.
        val payment = choose(
            "payment",
            old.payment.takeIf { it != CandidatePayment.UNKNOWN },
            incoming.payment.takeIf { it != CandidatePayment.UNKNOWN },
        ) ?: CandidatePayment.UNKNOWN
        return base.copy(
            departure = departure,
            destination = destination,
            amount = money?.first,
            unit = money?.second ?: old.unit,
            meaning = money?.third ?: old.meaning,
            payment = payment,
            fieldConflicts = if (conflicts == (old.fieldConflicts ?: emptySet<String>())) old.fieldConflicts else conflicts,
            rawDepartureObserved = old.rawDepartureObserved || incoming.rawDepartureObserved,
            rawDestinationObserved = old.rawDestinationObserved || incoming.rawDestinationObserved,
        )
    }

    suspend fun result(id: String, submitted: ManualLedgerDraft, receipt: ManualReceipt): AssignmentCandidate = change(id) {
        // The candidate must still hold exactly this draft and request id.
        check(it.submitted == submitted && it.requestId == submitted.clientRequestId)
        val comparison = ManualSavePolicy.compare(submitted, receipt)
        val match = comparison.result == ManualMatch.MATCH
        // The ledger and trip ids are stored even on a mismatch, so later submits are refused and
        // linked() can confirm the review.
        it.copy(
            state = if (match) CandidateState.LINKED else CandidateState.RESULT_UNKNOWN,
            review = if (match) null else ManualSaveReview(submitted, receipt, comparison),
            ledgerId = receipt.entry.id,
            tripId = receipt.entry.tripId,
        )
    }

    suspend fun linked(id: String): AssignmentCandidate = change(id) {
        // Confirms a reviewed result; it needs a ledger id that result() has already stored.
        check(it.ledgerId != null)
        it.copy(state = CandidateState.LINKED, review = null)
    }

    suspend fun recordLedgerEdit(expectedOwner: String, entry: LedgerEntry) {
        lock.withLock {
            check(owner() == expectedOwner)
            // Copies completedAt to every candidate linked to this entry and trip. Owner is
            // re-checked per put, so a switch mid-loop leaves earlier rows updated.
            storage.list(expectedOwner)
                .filter { it.ledgerId == entry.id && it.tripId == entry.tripId }
                .forEach {
                    check(owner() == expectedOwner)
                    storage.put(it.copy(linkedCompletedAt = entry.completedAt), false)
                }
        }
    }

    suspend fun linkLogiCompletion(
        expectedOwner: String,
        pkg: String,
        variant: String,
        orderHash: String,
        entry: LedgerEntry,
    ) {
        lock.withLock {
            check(owner() == expectedOwner)
            // The variant must equal the one derived from the package and be D1, D2 or D3.
            check(LogiVariant.fromPackage(pkg).name == variant && variant in setOf("D1", "D2", "D3"))
            check(entry.valid() &&
                entry.sourceApp == LedgerSourceApp.LOGI &&
                LogiCandidateLink.compatibleVariant(variant, entry.variant) &&
                entry.entrySource == LedgerEntrySource.AUTO_DETECTED)
            val identity = "LOGI|$pkg|$variant|order:$orderHash"
            val matches = storage.list(expectedOwner).filter {
                it.identityKey == identity &&
                    it.packageName == pkg &&
                    it.variant == variant &&
                    it.sourceApp == LedgerSourceApp.LOGI &&
                    it.identityStrength == "APK_ORDER_HASH"
            }
            // Two or more matches throw; no match returns without a change.
            check(matches.size <= 1)
            val candidate = matches.singleOrNull() ?: return@withLock
            // Submitted or excluded candidates are left to the manual flow.
            if (candidate.submitted != null || candidate.state == CandidateState.EXCLUDED) return@withLock
            // A candidate already linked to a different entry or trip throws.
            check(candidate.ledgerId == null || (candidate.ledgerId == entry.id && candidate.tripId == entry.tripId))
            check(owner() == expectedOwner)
            storage.put(
                candidate.copy(
                    state = CandidateState.LINKED,
                    ledgerId = entry.id,
                    tripId = entry.tripId,
                    linkedCompletedAt = entry.completedAt,
                ),
                false,
            )
        }
    }

    suspend fun exclude(id: String): AssignmentCandidate = change(id) {
        // Only untouched candidates can be excluded.
        check(it.state == CandidateState.NEEDS_COMPLETION && it.submitted == null)
        it.copy(state = CandidateState.EXCLUDED)
    }

    /**
     * Excludes the source in favour of an existing target. Both ids must occur exactly once,
     * differ and share app, package and variant. The target is returned unchanged and its state is
     * not checked.
     */
    suspend fun reuse(id: String, targetId: String): AssignmentCandidate = lock.withLock {
        val current = owner() ?: error("로그인 확인 필요")
        val all = storage.list(current)
        val source = all.single { it.id == id }
        val target = all.single { it.id == targetId }
        check(id != targetId && source.state == CandidateState.NEEDS_COMPLETION && source.submitted == null)
        check(source.sourceApp == target.sourceApp && source.packageName == target.packageName && source.variant == target.variant)
        check(owner() == current)
        storage.put(source.copy(state = CandidateState.EXCLUDED), false)
        target
    }
}

/*
 * Accepts a confirmed, valid draft; KAKAO or TMAP drafts with payment context also need NET
 * meaning, known payment and equal net and displayed amounts.
 */
package com.synovia.callpointer.domain.ledger

object CandidateSubmissionPolicy {
    fun valid(draft: ManualLedgerDraft): Boolean = draft.confirm && draft.valid() && when (draft.values.sourceApp) {
        LedgerSourceApp.KAKAO, LedgerSourceApp.TMAP -> draft.paymentContext?.let { it.valid() && it.meaning == "NET" && it.payment != "UNKNOWN" && draft.values.netAmount == draft.values.displayedAmount } ?: true
        else -> true
    }
}

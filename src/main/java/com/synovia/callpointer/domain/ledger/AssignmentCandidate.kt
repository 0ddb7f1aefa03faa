/*
 * Holds one observed candidate with route, amount and payment fields and turns it into a
 * ManualLedgerDraft. Two derived messages flag when the region or the amount's meaning still needs
 * review. The draft method returns any already submitted draft as is. Otherwise it builds new
 * values from `amount`, `meaning` and `payment`, attaching a payment context and the location
 * notice.
 */
package com.synovia.callpointer.domain.ledger

import java.util.UUID

data class AssignmentCandidate(
    val id: String = UUID.randomUUID().toString(),
    val owner: String,
    val identityKey: String,
    val identityStrength: String,
    val sourceApp: LedgerSourceApp,
    val packageName: String,
    val variant: String,
    val firstSeen: Long,
    val lastSeen: Long,
    val departure: String?,
    val destination: String?,
    val amount: Long?,
    val unit: String,
    val meaning: CandidateAmountMeaning,
    val payment: CandidatePayment,
    val rule: String,
    val requestId: String = UUID.randomUUID().toString(),
    val state: CandidateState = CandidateState.NEEDS_COMPLETION,
    val submitted: ManualLedgerDraft? = null,
    val review: ManualSaveReview? = null,
    val ledgerId: Long? = null,
    val tripId: Long? = null,
    val fieldConflicts: Set<String>? = null,
    val rawDepartureObserved: Boolean = false,
    val rawDestinationObserved: Boolean = false,
    val linkedCompletedAt: Long? = null,
) {
    /**
     * Non-null only when a raw location was observed but its summary is null, e.g.
     * rawDepartureObserved=true with departure=null.
     */
    val locationNotice: String?
        get() = if ((rawDepartureObserved && departure == null) ||
            (rawDestinationObserved && destination == null)
        ) {
            "위치 문자열은 읽었으나 지역 확인이 필요합니다. 정확한 주소 원문은 보관하지 않습니다."
        } else {
            null
        }

    /**
     * Null for every app except TMAP and KAKAO, and for NET amounts. For those two apps, UNKNOWN
     * and GROSS each get their own review message.
     */
    val storageBlock: String?
        get() = if (sourceApp != LedgerSourceApp.TMAP && sourceApp != LedgerSourceApp.KAKAO) {
            null
        } else if (meaning == CandidateAmountMeaning.NET) {
            null
        } else if (meaning == CandidateAmountMeaning.UNKNOWN) {
            "금액 의미 미확인 · 검토 화면에서 실제 실수익과 결제방식을 확인해주세요."
        } else {
            "총요금 관측값입니다 · 현재 서버 저장에는 확인된 실수익이 필요합니다. 검토 화면에서 확인해주세요."
        }

    fun draft(now: Long): ManualLedgerDraft {
        // A stored submission wins, so `now` is ignored and earlier values are not rebuilt.
        submitted?.let { return it }
        // `displayedAmount` always carries the amount. Net or gross is filled only when `meaning` matches, so
        // UNKNOWN leaves both null.
        val journey = LedgerEditDraft(
            sourceApp = sourceApp,
            variant = variant,
            completedAt = now,
            displayedAmount = amount,
            netAmount = if (meaning == CandidateAmountMeaning.NET) amount else null,
            grossAmount = if (meaning == CandidateAmountMeaning.GROSS) amount else null,
            departureSummary = departure,
            destinationSummary = destination,
        )
        // Only TMAP and KAKAO need a declaration, unless unit "P", POINT and NET all hold. KAKAO
        // with unit "P", CARD and NET still gets one.
        val needsDeclaration =
            (sourceApp == LedgerSourceApp.TMAP || sourceApp == LedgerSourceApp.KAKAO) &&
                !(unit == "P" && payment == CandidatePayment.POINT && meaning == CandidateAmountMeaning.NET)
        // `requestId` is fixed when the candidate is built, so repeated drafts share one
        // clientRequestId.
        return ManualLedgerDraft(
            clientRequestId = requestId,
            values = journey,
            paymentContext = if (needsDeclaration) {
                ManualPaymentContext(
                    unit = unit,
                    meaning = meaning.name,
                    payment = payment.name,
                )
            } else {
                null
            },
            locationNotice = locationNotice,
        )
    }
}

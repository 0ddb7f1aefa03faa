/*
 * Builds two sample completed calls, one DRIVER call from LOGI and one DELIVERY call from
 * CALLMANER. Each keeps net revenue equal to gross minus fee: 25000 - 5000 = 20000 and 30000 -
 * 6000 = 24000.
 */
package com.synovia.callpointer.domain.ledger

object LedgerFixtures {
    /**
     * Both calls share the given timestamp, so they land on the same ledger day. All amounts are
     * fixed literals and are not computed from any fee rule.
     */
    fun create(now: Long): List<CompletedCall> = listOf(
        CompletedCall(
            id = "demo-logi",
            completedAt = now,
            sourceApp = "LOGI",
            callType = LedgerCallType.DRIVER,
            departure = "부천 상동 (샘플)",
            destination = "인천 부평 (샘플)",
            displayedAmount = 25000L,
            grossRevenue = 25000L,
            feeAmount = 5000L,
            netRevenue = 20000L,
            paymentType = "현금 (샘플)",
            memo = "테스트용 완료콜"
        ),
        CompletedCall(
            id = "demo-callmaner",
            completedAt = now,
            sourceApp = "CALLMANER",
            callType = LedgerCallType.DELIVERY,
            departure = "부천역 (샘플)",
            destination = "송내역 (샘플)",
            displayedAmount = 30000L,
            grossRevenue = 30000L,
            feeAmount = 6000L,
            netRevenue = 24000L,
            paymentType = "카드 (샘플)",
            memo = "플랫폼 수수료 규칙이 아닌 명시적 예시 금액"
        )
    )
}

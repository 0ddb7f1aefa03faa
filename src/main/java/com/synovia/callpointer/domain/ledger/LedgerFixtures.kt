package com.synovia.callpointer.domain.ledger

/**
 * Sample calls with explicit amounts; each net is total minus fee, e.g. 25000 - 5000 = 20000.
 */
object LedgerFixtures {
    /**
     * Both calls share the given timestamp, so they fall on the same day.
     */
    fun create(now: Long): List<CompletedCall> = listOf(
        CompletedCall(
            id = "demo-logi",
            completedAt = now,
            platform = "LOGI",
            type = LedgerCallType.DRIVER,
            origin = "부천 상동 (샘플)",
            destination = "인천 부평 (샘플)",
            revenue = 25000L,
            total = 25000L,
            fee = 5000L,
            net = 20000L,
            payment = "현금 (샘플)",
            memo = "테스트용 완료콜"
        ),
        CompletedCall(
            id = "demo-callmaner",
            completedAt = now,
            platform = "CALLMANER",
            type = LedgerCallType.DELIVERY,
            origin = "부천역 (샘플)",
            destination = "송내역 (샘플)",
            revenue = 30000L,
            total = 30000L,
            fee = 6000L,
            net = 24000L,
            payment = "카드 (샘플)",
            memo = "플랫폼 수수료 규칙이 아닌 명시적 예시 금액"
        )
    )
}

package com.synovia.callpointer.livetest

object LiveTestFence {
    @Volatile var blocked = false
        private set
    // Bumped on every mode change so work started earlier can tell it is stale.
    @Volatile var epoch = 0L
        private set
    private var requests = 0
    var persist: (Boolean) -> Unit = {}

    @Synchronized fun restore(value: Boolean) {
        blocked = value; epoch++
    }

    @Synchronized fun enter() {
        // Refused while requests are in flight, because they were admitted under the current mode.
        check(requests == 0) { "진행 중 서버 요청이 있습니다. 종료 후 다시 시작해주세요." }
        // Persisted first, so a throwing persist leaves the mode unchanged.
        persist(true)
        blocked = true
        epoch++
    }

    @Synchronized fun resume() { persist(false); blocked = false; epoch++ }

    @Synchronized fun acquire(): Long {
        check(!blocked) { "LOCAL_TEST_OPERATION_BLOCKED" }
        requests++
        return epoch
    }

    @Synchronized fun release() { requests-- }

    /**
     * False for work from an older epoch, even after blocking has ended.
     */
    fun productionAllowed(originEpoch: Long) = !blocked && epoch == originEpoch

    // Looks at most 8 levels down the cause chain for a fence rejection.
    fun preservesSession(error: Throwable) = blocked ||
        generateSequence(error) { it.cause }.take(8).any { it.message == "LOCAL_TEST_NETWORK_BLOCKED" || it.message == "LOCAL_TEST_OPERATION_BLOCKED" }

    fun requireProduction() = check(!blocked) { "시험모드: 실제 저장 차단" }
}

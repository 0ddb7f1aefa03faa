/*
 * Shares and caches route-time fetches per key, so concurrent callers of resolve with the same key
 * await a single Deferred. One Mutex guards two maps: recent results with their store times, and
 * in-flight jobs. A verified result under three minutes old is returned without fetching. After an
 * unverified result, the next fetch waits until retryDelayMs has passed since that result was
 * stored.
 */
package com.synovia.callpointer.signal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class LogiEtaRequests(
    private val now: () -> Long,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val retryDelayMs: Long = 20_000L,
) {
    private val lock = Mutex()
    /**
     * Insertion-ordered, so keys.first() is the earliest inserted key; overwriting an existing key
     * does not move its position.
     */
    private val results = LinkedHashMap<String, Pair<Long, RouteTimeResult>>()
    private val jobs = mutableMapOf<String, Deferred<RouteTimeResult>>()

    suspend fun resolve(
        key: String,
        fetch: suspend () -> RouteTimeResult,
    ): RouteTimeResult {
        val deferred = lock.withLock {
            // Verified results younger than three minutes are reused with their per-request fields reset.
            results[key]
                ?.takeIf { it.second.verified() && now() - it.first in 0 until 180_000L }
                ?.let {
                    return it.second.copy(
                        elapsedMs = 0L,
                        addressResolver = it.second.addressResolver?.copy(
                            routeAttempt = false,
                            cacheHit = true,
                            geocodeLatencyMs = 0L,
                            llmLatencyMs = 0L,
                            routeApiLatencyMs = 0L,
                            totalResolveLatencyMs = 0L,
                            routeApiAvoidedByCache = true,
                            llmAvoidedByCache = true,
                        ),
                        routeTelemetry = null,
                    )
                }
            // A fetch already running for this key is shared rather than started again.
            jobs[key]?.let { return@withLock it }
            // Only an unverified stored result delays the next fetch; a verified but stale one
            // triggers an immediate fetch.
            val lastFailure = results[key]?.takeIf { !it.second.verified() }
            // Example: with retryDelayMs 20000 and a failure stored 5000 ms ago, the wait is
            // 15000; a negative age is coerced to 20000.
            val initialDelay = lastFailure?.let { (retryDelayMs - (now() - it.first)).coerceIn(0, retryDelayMs) } ?: 0L
            // Started lazily and registered in jobs before start(), so later callers find it
            // before fetch runs.
            scope.async(start = CoroutineStart.LAZY) {
                try {
                    if (initialDelay>0) delay(initialDelay)
                    fetch().also { result ->
                        lock.withLock {
                            // The timestamp is taken after fetch completes, so cache age counts
                            // from completion.
                            results[key] = now() to result
                            while (results.size > 32) results.remove(results.keys.first())
                        }
                    }
                } finally { lock.withLock { jobs.remove(key) } }
            }.also { jobs[key] = it; it.start() }
        }
        // Awaited outside the lock; a thrown fetch stores nothing, and the exception reaches every
        // caller awaiting this job.
        return deferred.await()
    }
}

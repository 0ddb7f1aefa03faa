/*
 * Caches and deduplicates per-key ETA fetches behind one mutex. resolve first returns a cached
 * result while it is valid and younger than its own TTL. During a 60-second rate-limit window it
 * refuses new work; otherwise it joins the in-flight fetch for the key or starts one. The fetch
 * records its result under the same lock, trims the cache and then drops its job, so shared state
 * changes only while lock is held.
 */
package com.synovia.callpointer.signal

import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

class SimpleEtaRequests(
    private val now: () -> Long,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val retryMs: Long = 20_000
) {
    private val lock = Mutex()
    /**
     * Maps each key to its fetch start time and result; insertion order makes the first key the
     * oldest.
     */
    private val results = LinkedHashMap<String, Pair<Long, SimpleEtaResult>>()
    private val jobs = mutableMapOf<String, Deferred<SimpleEtaResult>>()
    private var rateLimitedUntil = 0L

    suspend fun resolve(key: String, fetch: suspend () -> SimpleEtaResult): SimpleEtaResult {
        val job = lock.withLock {
            results[key]?.takeIf {
                // A negative age, as when now() moves backwards, counts as stale.
                it.second.valid() && (now() - it.first).let { age -> age >= 0 && age < it.second.cacheTtlMs() }
            }?.let {
                return it.second.copy(localCacheAgeMs = (now() - it.first).coerceAtLeast(0))
            }
            if (now() < rateLimitedUntil) return SimpleEtaResult(failureReason = "RATE_LIMIT")
            // Concurrent callers for one key share a single Deferred instead of fetching twice.
            jobs[key] ?: run {
                // Back off before retrying a key whose last result was invalid
                val previous = results[key]?.takeIf { !it.second.valid() }
                // Example: with retryMs 20000, an invalid result fetched 5000 ms ago gives a wait
                // of 15000, and one fetched 25000 ms ago gives 0.
                val wait = previous?.let { (retryMs - (now() - it.first)).coerceIn(0, retryMs) } ?: 0
                // Started lazily, so it is stored in jobs before its body runs.
                scope.async(start = CoroutineStart.LAZY) {
                    try {
                        if (wait > 0) delay(wait)
                        val started = now()
                        val result = runCatching { withTimeout(15_000) { fetch() } }
                            .getOrElse {
                                when (it) {
                                    is TimeoutCancellationException -> SimpleEtaResult(failureReason = "TIMEOUT")
                                    is HttpException -> SimpleEtaResult(
                                        failureReason = if (it.code() == 429) "RATE_LIMIT" else "HTTP_ERROR"
                                    )

                                    is CancellationException -> throw it
                                    // Throwables that are not Exceptions propagate; any other
                                    // Exception becomes a default result.
                                    !is Exception -> throw it
                                    else -> SimpleEtaResult()
                                }
                            }
                        lock.withLock {
                            if (result.failureReason == "RATE_LIMIT") rateLimitedUntil = now() + 60_000
                            results[key] = started to result
                            // Keeps at most 32 entries by removing the earliest-inserted keys.
                            while (results.size > 32) results.remove(results.keys.first())
                        }
                        result
                    } finally {
                        // Runs on success, failure or cancellation, so a later call can start a
                        // fresh fetch.
                        lock.withLock { jobs.remove(key) }
                    }
                }.also { jobs[key] = it; it.start() }
            }
        }
        // Awaited outside the lock, so other keys are not blocked while this fetch runs.
        return job.await()
    }
}

/*
 * Turns a parsed Logi call candidate into a route-time result by sending sanitized origin and
 * destination text to a hybrid backend. resolve builds a hash key from the address inputs and
 * hands resolveOnce to LogiEtaRequests under that key. resolveOnce screens the candidate, segments
 * the addresses for telemetry, calls the backend under a timeout and merges the backend's
 * telemetry with locally measured rule data. The companion lazily builds one shared resolver whose
 * backend calls read a bearer token on every request. acknowledge commits a returned cache receipt
 * and then strips it from the result.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.os.SystemClock
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Logi 호출의 출발지·도착지로 하이브리드 경로 시간을 조회한다.
 * 같은 주소 입력에 대한 요청은 해시 키로 묶인다.
 */
class LogiRouteResolver(
    private val fetch: suspend (RouteTimeRequest) -> RouteTimeResult,
    private val now: () -> Long = { SystemClock.elapsedRealtime() },
    private val hybrid: suspend (LogiHybridRequest) -> RouteTimeResult = {
        RouteTimeResult(routeResolveStatus = "LLM_HTTP_ERROR")
    },
) {
    // Shares the injected clock so request bookkeeping and latency measurement use the same time
    // source.
    private val requests = LogiEtaRequests(now)

    suspend fun resolve(
        c: CallCandidate,
        userEdited: Boolean = false,
        addressRevision: Long = 0,
        current: () -> Boolean = { true },
    ): RouteTimeResult {
        // A stale caller gets an empty result before any key is built or request is made.
        if (!current()) return RouteTimeResult()
        // When the user edited the address, the captured origin cell is ignored. For example, with
        // userEdited true and logiOriginCell set, departure is used.
        val origin = (if (userEdited) null else c.logiOriginCell) ?: c.departure
        // addressRevision and userEdited are part of the key, so bumping the revision or editing
        // the address yields a distinct key even for identical text.
        val key = LogiLocationFragments.hash(
            listOf(
                addressRevision, userEdited, c.sourceApp, c.logiVariant,
                c.windowKey?.packageName, LogiQuerySanitizer.sanitize(origin),
                LogiQuerySanitizer.sanitize(c.destination),
            ).joinToString("|"),
        )
        return requests.resolve(key) { resolveOnce(c, userEdited) }
    }

    private suspend fun resolveOnce(candidate: CallCandidate, userEditedAddress: Boolean): RouteTimeResult {
        // Any failed check returns an empty result with no backend call. A candidate that already
        // carries estimatedMinutes or drive minutes is skipped.
        if (candidate.sourceApp != SupportedCallApp.LOGI ||
            candidate.logiVariant == LogiVariant.UNKNOWN ||
            LogiVariant.fromPackage(candidate.windowKey?.packageName) != candidate.logiVariant ||
            candidate.confidence != ParseConfidence.HIGH ||
            !CallSelectionPolicy.confirms(candidate) ||
            candidate.estimatedMinutes != null ||
            candidate.driveMinutes() != null
        ) return RouteTimeResult()

        val started = now()
        // Segmentation results only feed telemetry (patterns and rule reasons); the backend
        // receives the sanitized raw text below.
        val originParts = FastAddressSegmenter.segment(candidate.departure, candidate.logiSnapshotTruncated == true)
        val destParts = FastAddressSegmenter.segment(candidate.destination, candidate.logiSnapshotTruncated == true)
        val originCell = (if (userEditedAddress) null else candidate.logiOriginCell) ?: candidate.departure
        val origin = LogiHybridPoint(rawLocationText = LogiQuerySanitizer.sanitize(originCell))
        val destination = LogiHybridPoint(rawLocationText = LogiQuerySanitizer.sanitize(candidate.destination))

        val patternTypes = (originParts.patterns + destParts.patterns).distinct()
        val compactForms = (LogiRuleDiagnostics.compact(candidate.departure) + LogiRuleDiagnostics.compact(candidate.destination)).distinct()
        // Negative clock differences are clamped to 0.
        val ruleMs = (now() - started).coerceAtLeast(0)
        val baseTelemetry = LogiResolverTelemetry(
            originResolverSource = resolveOnceSource(null),
            destinationResolverSource = resolveOnceSource(null),
            ruleLatencyMs = ruleMs,
            originRuleReason = originParts.reason,
            destinationRuleReason = destParts.reason,
            patternTypes = patternTypes,
            compactForms = compactForms,
            snapshotTruncated = candidate.logiSnapshotTruncated,
            structureHash = candidate.logiStructureHash,
        )
        if (origin.rawLocationText.isNullOrEmpty() || destination.rawLocationText.isNullOrEmpty()) {
            // Latency is clamped to 0..30000 ms; a 45000 ms gap is recorded as 30000.
            val measured = (now() - started).coerceIn(0, 30_000)
            return RouteTimeResult(
                routeResolveStatus = "RAW_LOCATION_INVALID",
                pipelineLatencyMs = measured,
                addressResolver = baseTelemetry.copy(
                    failedStage = "RULE_SANITIZE",
                    failureReason = "RAW_LOCATION_INVALID",
                    totalResolveLatencyMs = measured,
                ),
            )
        }
        // Live capture context is attached only for unedited addresses, since an edited address no
        // longer matches the captured call.
        val callRef = if (userEditedAddress) null else FieldCaptureLog.current?.routeCallRef(candidate)
        val liveContext = callRef?.let {
            LogiLiveContext(callRef = it, observedAt = candidate.detectedAt)
        }
        val hybridRequest = LogiHybridRequest(
            logiVariant = candidate.logiVariant.name, packageName = candidate.windowKey!!.packageName,
            origin = origin, destination = destination, liveContext = liveContext,
        )
        val raw = try {
            withTimeout(10_000) { hybrid(hybridRequest) }.let {
                LogiRouteCoverage.validate(
                    origin = originCell, destination = candidate.destination,
                    r = if (it.routeResolveStatus == "SUCCESS" && !it.verified()) {
                        RouteTimeResult()
                    } else it,
                )
            }
        } catch (_: TimeoutCancellationException) {
            RouteTimeResult(routeResolveStatus = "LLM_TIMEOUT")
        } catch (error: CancellationException) {
            // Other cancellations are rethrown so coroutine cancellation still propagates instead
            // of being swallowed by the generic catch. A missing login token thrown by the hybrid
            // lambda lands in the generic catch as LLM_HTTP_ERROR.
            throw error
        } catch (_: Exception) {
            RouteTimeResult(routeResolveStatus = "LLM_HTTP_ERROR")
        }
        val totalMs = (now() - started).coerceIn(0, 30_000)
        val backendTelemetry = raw.addressResolver
        val geocodeSucceeded = raw.originCoordinateSource != RouteCoordinateSource.UNAVAILABLE &&
            raw.destinationCoordinateSource != RouteCoordinateSource.UNAVAILABLE
        // Backend telemetry wins when present; otherwise the local baseline is extended with
        // geocode and route success flags.
        val sourceTelemetry = backendTelemetry ?: baseTelemetry.copy(
            geocodeSuccess = geocodeSucceeded, routeSuccess = raw.verified(),
        )
        // Rule-side fields and total latency always come from local measurement, overwriting
        // whatever the backend reported.
        val telemetry = sourceTelemetry.copy(
            ruleLatencyMs = baseTelemetry.ruleLatencyMs,
            compactForms = baseTelemetry.compactForms,
            snapshotTruncated = baseTelemetry.snapshotTruncated,
            structureHash = baseTelemetry.structureHash,
            totalResolveLatencyMs = totalMs,
            patternTypes = baseTelemetry.patternTypes,
            originRuleReason = baseTelemetry.originRuleReason,
            destinationRuleReason = baseTelemetry.destinationRuleReason,
            failedStage = if (backendTelemetry != null) sourceTelemetry.failedStage
                else if (raw.verified()) "NONE" else "LLM_REQUEST",
            failureReason = if (backendTelemetry != null) sourceTelemetry.failureReason else raw.routeFailureReason ?: "NONE",
        )
        return raw.copy(pipelineLatencyMs = totalMs, addressResolver = telemetry)
    }

    // A null query maps to UNAVAILABLE. A query ending in one of the listed Korean administrative
    // suffixes maps to RULE_DONG, and anything else maps to RULE_EXACT.
    private fun resolveOnceSource(q: RoutePointQuery?) = when { q == null -> "UNAVAILABLE"; q.query == null -> "RULE_EXACT"; q.query.matches(Regex(".*[읍면동리]$")) -> "RULE_DONG"; else -> "RULE_EXACT" }

    companion object {
        /**
         * Volatile so the unsynchronized first read in get sees a fully published instance.
         */
        @Volatile private var instance: LogiRouteResolver? = null

        suspend fun acknowledge(context: Context, result: RouteTimeResult): RouteTimeResult {
            // Results without a receipt are returned unchanged. Because the receipt is cleared on
            // return, a second call is a no-op.
            val receipt = result.cacheReceipt ?: return result
            val status = try {
                withTimeout(2_000) {
                    // A missing token yields ERROR without a network call. The whole commit is
                    // bounded to 2 seconds.
                    val token = TokenStorage(context.applicationContext).readToken() ?: return@withTimeout "ERROR"
                    RetrofitProvider.routeTimeApi.commit("Bearer $token", RouteCacheCommit(receipt)).status
                }
            } catch (_: TimeoutCancellationException) { "ERROR" } catch (error: CancellationException) { throw error } catch (_: Exception) { "ERROR" }
            // cacheCommitSuccess is true only for the status WRITTEN.
            val telemetry = result.addressResolver?.copy(
                cacheCommitSuccess = status == "WRITTEN",
                cacheCommitStatus = status,
            )
            return result.copy(addressResolver = telemetry, cacheReceipt = null)
        }

        /**
         * Double-checked locking builds at most one resolver. The application context is captured
         * so no activity is retained by the singleton.
         */
        fun get(context: Context): LogiRouteResolver = instance ?: synchronized(this) {
            val appContext = context.applicationContext
            instance ?: LogiRouteResolver(
                fetch = { request ->
                    val token = TokenStorage(appContext).readToken()
                        ?: throw IllegalStateException("login")
                    RetrofitProvider.routeTimeApi.resolve(
                        auth = "Bearer $token",
                        body = request,
                    )
                },
                hybrid = { request ->
                    val token = TokenStorage(appContext).readToken()
                        ?: throw IllegalStateException("login")
                    RetrofitProvider.routeTimeApi.hybrid(
                        auth = "Bearer $token",
                        body = request,
                    )
                },
            ).also { instance = it }
        }
    }
}

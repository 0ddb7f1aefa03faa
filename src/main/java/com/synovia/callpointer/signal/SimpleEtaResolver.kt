/*
 * Resolves a travel-time estimate for a call candidate. It first rejects candidates that are out
 * of scope, then cleans the origin and destination and builds a request. It hashes a cache key and
 * passes the key and the fetch to SimpleEtaRequests. The companion keeps one shared instance whose
 * fetch reads the stored token and calls the remote estimate API, or returns LOGIN_REQUIRED when
 * no token is stored.
 */
package com.synovia.callpointer.signal

import android.content.Context
import android.os.SystemClock
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.signal.parsing.CallTextNormalizer

class SimpleEtaResolver(
  private val fetch: suspend (SimpleEtaRequest) -> SimpleEtaResult,
  private val requests: SimpleEtaRequests = SimpleEtaRequests({ SystemClock.elapsedRealtime() }),
) {
  suspend fun resolve(
    c: CallCandidate,
    edited: Boolean,
    revision: Long,
  ): SimpleEtaResult {
    // Only high-confidence, policy-confirmed LOGI candidates whose window package maps back to the
    // same known variant go on; every other candidate returns OUT_OF_SCOPE without any fetch.
    if (c.sourceApp != SupportedCallApp.LOGI || c.logiVariant == LogiVariant.UNKNOWN || LogiVariant.fromPackage(c.windowKey?.packageName) != c.logiVariant || c.confidence != ParseConfidence.HIGH || !CallSelectionPolicy.confirms(c)) {
      return SimpleEtaResult(failureReason = "OUT_OF_SCOPE")
    }
    // An edited call uses the departure as typed; otherwise the LOGI origin cell is preferred and
    // departure is the fallback when it is null. A null result from cleaning yields INPUT_UNSAFE.
    val origin = SimpleEtaPrivacy.clean(if (edited) c.departure else c.logiOriginCell ?: c.departure)
    val destination = SimpleEtaPrivacy.clean(c.destination)
    if (origin == null || destination == null) return SimpleEtaResult(failureReason = "INPUT_UNSAFE")
    val request = SimpleEtaRequest(
      origin,
      destination,
      c.logiVariant.name,
      c.windowKey!!.packageName,
    )
    // 편집되지 않은 출발지는 선두 가격을 떼어 낸 나머지를 캐시 키에 쓴다.
    val canonicalOrigin = if (edited) origin
    else CallTextNormalizer.leadingPrice(origin).remainder
    // The fields are joined with "|", so a change in revision, edit flag, variant, package or
    // either place gives a different key.
    val cacheSource = LogiLocationFragments.hash(
      "GEMINI_SIMPLE_1|$revision|$edited|" +
      "${request.logiVariant}|${request.packageName}|" +
      "$canonicalOrigin|$destination",
    )
    // A SUCCESS reply that fails valid() is turned into FORMAT_ERROR before requests.resolve
    // receives it.
    return requests.resolve(cacheSource) { val result = fetch(request); if (result.status == "SUCCESS" && !result.valid()) SimpleEtaResult(failureReason = "FORMAT_ERROR") else result }
  }

  companion object {
    @Volatile private var instance: SimpleEtaResolver? = null
    /**
     * Double-checked lazy singleton: the context given to the first call is captured, and its
     * application context is read again on each fetch.
     */
    fun get(context: Context): SimpleEtaResolver =
      instance ?: synchronized(this) {
        instance ?: SimpleEtaResolver(fetch = { request ->
          val applicationContext = context.applicationContext
          val token = TokenStorage(applicationContext).readToken()
            ?: return@SimpleEtaResolver SimpleEtaResult(failureReason = "LOGIN_REQUIRED")
          RetrofitProvider.simpleEtaApi.estimate("Bearer $token", request)
        }).also { instance = it }
      }
  }
}

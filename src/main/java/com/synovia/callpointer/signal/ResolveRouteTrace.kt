/*
 * Resolves a route drive time for a call, traces the outcome, and updates the overlay only if that
 * call is still displayed. A verified route is cached when the call's own addresses were used,
 * then re-scored and rendered as a follow-up to requestId. Afterwards the ETA and rate are written
 * to the compact line and the route is logged.
 */
package com.synovia.callpointer.signal

import java.util.concurrent.CancellationException

internal suspend fun resolveRouteTrace(
  candidate: CallCandidate,
  service: FloatingOverlayService,
  addressRevision: Long,
  requestId: Long,
  simpleMode: Boolean,
  generation: Long,
  routeTrace: TraceContext?,
  routeAttempt: String
) {
  val addresses = LogiEtaAddresses.get(candidate)
  // This is a var because a verified result is replaced by its acknowledged form before logging.
  var routeTime =
    try {
      LogiRouteResolver.get(service)
        .resolve(
          candidate.copy(
            departure = addresses.first,
            destination = addresses.second
          ),
          addresses != candidate.departure to candidate.destination,
          addressRevision
        ) {
          // The same staleness check is passed to the resolver as a callback.
          resolveRouteCurrentDisplay(simpleMode, service, generation, addressRevision, candidate)
        }
    } catch (exception: CancellationException) {
      // Cancellation is traced as a skipped attempt, then rethrown so coroutine cancellation still
      // propagates.
      runCatching {
        FieldTrace.emit(
          routeTrace,
          "ACTION_RESULT",
          "ROUTE",
          "SKIPPED",
          "WRONG_SESSION",
          mapOf("routeAttemptRef" to routeAttempt)
        )
      }
      throw exception
    } catch (_: Exception) {
      RouteTimeResult(routeFailureReason = "ROUTE_API_ERROR")
    }
  // Tracing is wrapped in runCatching so that a trace failure does not stop rendering.
  runCatching {
    val routeVerified = routeTime.verified()
    FieldTrace.emit(
      routeTrace,
      "ACTION_RESULT",
      "ROUTE",
      if (routeVerified) "SUCCEEDED" else "FAILED",
      failureCode = "NONE",
      extra =
        buildMap {
          put("routeAttemptRef", routeAttempt)
          put("estimatedDriveMinutes", routeTime.estimatedDriveMinutes)
          put("driveTimeSource", routeTime.driveTimeSource.name)
          put("routeFailureReason", routeTime.routeFailureReason)
          put("resolverVersion", routeTime.addressResolver?.resolverVersion)
          put("promptVersion", routeTime.addressResolver?.promptVersion)
        }
    )
  }
  // This is checked again after the suspend, because another call or address revision may now be
  // displayed.
  if (!resolveRouteCurrentDisplay(simpleMode, service, generation, addressRevision, candidate)) {
    runCatching {
      FieldTrace.emit(
        routeTrace,
        "ACTION_RESULT",
        "ROUTE",
        "SKIPPED",
        "WRONG_SESSION",
        mapOf("routeAttemptRef" to routeAttempt)
      )
    }
    return
  }

  service.etaParts = routeTime.locationParts
  if (routeTime.verified()) {
    if (addresses == candidate.departure to candidate.destination) {
      RowHighlightRuntime.get(service).rememberMap(candidate, routeTime)
    }
    service.overlayTraceRef =
      runCatching { FieldTrace.overlayRequest(routeTrace, "DISCOVERY") }.getOrNull()
    runCatching {
      FieldTrace.overlay(
        service.overlayTraceRef,
        "RECEIVED",
        extra = mapOf("routeAttemptRef" to routeAttempt)
      )
      FieldTrace.overlay(service.overlayTraceRef, "VALIDATED")
    }
    service.renderTracePending = true
    service.traceSameView = service.card != null
    // The candidate is re-scored with the route attached, so the payload reflects the drive time.
    val routedFinal = CallSignalEngine().evaluate(candidate.copy(routeTime = routeTime))
    service.render(
      FloatingOverlayService.createIntent(service, routedFinal.toOverlayPayload())
        .putExtra("autoRequestId", requestId)
        .putExtra("routeFollowUp", true)
    )
    service.updateCount += 1
  }

  // Only verified minutes feed the rate policy; an unverified route passes null.
  val policy = CallRatePolicy.evaluate(
    candidate,
    routeTime.takeIf { it.verified() }?.estimatedDriveMinutes,
    routeTime.driveTimeSource.name
  )
  // Writes to the third compact line if it exists. For example, a rate of 1200 appends " ·
  // 1200원/분" and a basis line, while a null rate appends nothing.
  service.compactLines.getOrNull(2)?.text =
    LogiEtaText.result(routeTime) + policy.displayRate?.let {
      " · ${it}원/분\n${policy.basisLabel}"
    }.orEmpty()
  if (routeTime.verified()) routeTime = LogiRouteResolver.acknowledge(service, routeTime)
  FieldCaptureLog.current?.route(candidate, routeTime, routeTime.verified())
}

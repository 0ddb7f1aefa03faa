/*
 * Resolves an ETA for a call and renders it only if the overlay still shows that call and address
 * revision.
 */
package com.synovia.callpointer.signal

import java.util.concurrent.CancellationException

internal suspend fun resolveRouteEta(
  candidate: CallCandidate,
  service: FloatingOverlayService,
  addressRevision: Long,
  simpleMode: Boolean,
  generation: Long
) {
  val addresses = LogiEtaAddresses.get(candidate)
  val ai =
    try {
      // The boolean argument tells the resolver whether the looked-up addresses differ from the
      // call's own.
      SimpleEtaResolver.get(service)
        .resolve(
          candidate.copy(
            departure = addresses.first,
            destination = addresses.second
          ),
          addresses != candidate.departure to candidate.destination,
          addressRevision
        )
    } catch (exception: CancellationException) {
      // Cancellation is rethrown; any other failure becomes an empty SimpleEtaResult.
      throw exception
    } catch (_: Exception) {
      SimpleEtaResult()
    }
  if (!resolveRouteCurrentDisplay(simpleMode, service, generation, addressRevision, candidate)) {
    return
  }
  // ETAs from substituted addresses are rendered but not remembered.
  if (addresses == candidate.departure to candidate.destination) {
    RowHighlightRuntime.get(service).rememberTime(candidate, ai)
  }
  service.renderAi(candidate, ai)
}

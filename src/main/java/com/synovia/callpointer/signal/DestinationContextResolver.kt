/*
 * Turns a destination text, or an explicit coordinate, into a DestinationContext computed against
 * the loaded places. Each call is serialised by one mutex and bounded by a four-second timeout. It
 * reloads the places and clears both caches when the list differs from the previous one. The
 * coordinate then comes from the explicit value, an exact local match, or geocoding through
 * resolveAddress. Failures come back as a context carrying a reason; only non-timeout cancellation
 * is rethrown.
 */
package com.synovia.callpointer.signal

import com.synovia.callpointer.domain.model.Place
import com.synovia.callpointer.domain.model.hasValidCoordinate
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

class DestinationContextResolver(private val loadPlaces: suspend () -> List<Place>, private val geocode: suspend (String) -> DestinationCoordinate?, private val now: () -> Long = System::currentTimeMillis) {
    private data class Entry(val at: Long, val value: DestinationContext)
    private data class AddressResult(val coordinate: DestinationCoordinate?, val failure: DestinationContextFailureReason?)
    private data class CountKey(val latitude: Double, val longitude: Double, val radiusMeters: Double)
    private var dataset: List<Place>? = null
    private val mutex = Mutex()
    private val counts = LinkedHashMap<CountKey, Entry>(16, .75f, true)
    private val addresses = LinkedHashMap<String, Pair<Long, AddressResult>>(16, .75f, true)
    /**
     * TimeoutCancellationException is itself a CancellationException, so its catch must stay
     * before the rethrow branch or a timeout would escape instead of yielding CONTEXT_TIMEOUT.
     */
    suspend fun resolve(text: String, explicit: DestinationCoordinate? = null) = withContext(Dispatchers.IO) { try { withTimeout(4_000) { mutex.withLock { val places = loadPlaces(); if (dataset != places) { dataset = places; counts.clear(); addresses.clear() }
        if (explicit != null && !explicit.isValid()) throw DestinationContextFailure(DestinationContextFailureReason.INVALID_COORDINATE)
        val normalized = DestinationAddressPolicy.normalize(text)
        val hits = places.filter { it.isActive() && listOfNotNull(it.name, it.address, it.roadAddress).any { s -> DestinationAddressPolicy.normalize(s) == normalized } }
        // With an explicit coordinate, several or invalid local matches are ignored.
        if (explicit == null && hits.size > 1) throw DestinationContextFailure(DestinationContextFailureReason.AMBIGUOUS_LOCAL_MATCH)
        if (explicit == null && hits.size == 1 && !hits[0].hasValidCoordinate()) throw DestinationContextFailure(DestinationContextFailureReason.INVALID_COORDINATE)
        val coordinate = if (explicit != null) explicit.takeIf { it.isValid() } else DestinationAddressPolicy.exactLocal(text, places) ?: resolveAddress(text)
        if (coordinate == null) return@withLock DestinationContext()
        // Adding 0.0 turns -0.0 into 0.0, so both signs of zero share one key.
        val key = CountKey(coordinate.latitude + 0.0, coordinate.longitude + 0.0, 3000.0)
        // Ages outside 0..60000 ms miss, including negative ones from a clock set back. A hit
        // keeps the cached context but swaps in the caller's coordinate, which may differ from the
        // cached one in fields outside the key.
        counts[key]?.takeIf { now() - it.at in 0..60_000 }?.let { return@withLock if (it.value.coordinate == coordinate) it.value else it.value.copy(coordinate = coordinate) }
        val value = DestinationContextCalculator.calculate(coordinate, places)
        // With access order, the first key is the least recently used, so eviction trims to 32
        // entries.
        counts[key] = Entry(now(), value); while (counts.size > 32) counts.remove(counts.keys.first()); value } } }
    catch (_: TimeoutCancellationException) { DestinationContext(reason = DestinationContextFailureReason.CONTEXT_TIMEOUT) }
    catch (f: DestinationContextFailure) { DestinationContext(reason = f.reason) }
    catch (e: CancellationException) { throw e }
    catch (_: Exception) { DestinationContext(reason = DestinationContextFailureReason.OTHER) } }
    private suspend fun resolveAddress(text: String): DestinationCoordinate? {
        // A text without a geocoding query yields null, which resolve turns into an empty context
        // rather than a failure.
        val query = DestinationAddressPolicy.geocodingQuery(text) ?: return null
        val cached = addresses[query]?.takeIf { now() - it.first in 0..60_000 }?.second
        if (cached != null) { cached.failure?.let { throw DestinationContextFailure(it) }; return cached.coordinate }
        // Wrapped in a pair so a null geocode result is told apart from a timeout
        val result = try { val coordinate = (withTimeoutOrNull(3_000) { geocode(query) to Unit } ?: throw DestinationContextFailure(DestinationContextFailureReason.GEOCODE_TIMEOUT)).first
            when { coordinate == null -> AddressResult(null, DestinationContextFailureReason.GEOCODE_NO_RESULT)
                !coordinate.isValid() -> AddressResult(null, DestinationContextFailureReason.INVALID_COORDINATE)
                else -> AddressResult(coordinate.copy(source = DestinationCoordinateSource.GEOCODED), null) } }
            catch (f: DestinationContextFailure) { AddressResult(null, f.reason) }
        // Failures, timeouts included, are cached like coordinates. A repeat within a minute
        // rethrows the same reason without calling geocode.
        addresses[query] = now() to result; while (addresses.size > 32) addresses.remove(addresses.keys.first())
        result.failure?.let { throw DestinationContextFailure(it) }; return result.coordinate
    }
}

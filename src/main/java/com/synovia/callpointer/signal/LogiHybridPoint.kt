/*
 * Bundles optional per-point values such as route query, fragments, rule failure, place and query
 * inputs; each defaults to null.
 */
package com.synovia.callpointer.signal

data class LogiHybridPoint(
    val point: RoutePointQuery? = null,
    val fragments: List<String>? = null,
    val ruleFailure: String? = null,
    val place: LogiPlaceCandidate? = null,
    val queryInput: List<String>? = null,
    val queryText: String? = null,
    val rawLocationText: String? = null,
)

/*
 * Body for RouteTimeApi.resolve: origin and destination, plus optional app, variant, package and
 * live context.
 */
package com.synovia.callpointer.signal

data class RouteTimeRequest(
    val origin: RoutePointQuery,
    val destination: RoutePointQuery,
    val sourceApp: String? = null,
    val logiVariant: String? = null,
    val packageName: String? = null,
    val liveContext: LogiLiveContext? = null,
)

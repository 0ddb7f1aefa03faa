/*
 * Request body for RouteTimeApi.commit, carrying only a receipt string.
 */
package com.synovia.callpointer.signal

data class RouteCacheCommit(val receipt: String)

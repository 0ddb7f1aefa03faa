/*
 * Response of RouteTimeApi.commit, holding only a status string.
 */
package com.synovia.callpointer.signal

data class RouteCacheCommitResult(val status: String)

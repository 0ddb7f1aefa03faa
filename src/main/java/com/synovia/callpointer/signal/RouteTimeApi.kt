/*
 * Retrofit interface with three suspending POST endpoints for resolving route time, committing to
 * the route cache and a hybrid route lookup. Each takes an Authorization header and a body, and
 * resolve and hybrid share RouteTimeResult.
 */
package com.synovia.callpointer.signal

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface RouteTimeApi {
    @POST("api/kakao/route-time.php")
    suspend fun resolve(@Header("Authorization") auth: String, @Body body: RouteTimeRequest): RouteTimeResult
    @POST("api/kakao/logi-route-cache-commit.php")
    suspend fun commit(@Header("Authorization") auth: String, @Body body: RouteCacheCommit): RouteCacheCommitResult
    @POST("api/kakao/logi-hybrid-route.php")
    suspend fun hybrid(@Header("Authorization") auth: String, @Body body: LogiHybridRequest): RouteTimeResult
}

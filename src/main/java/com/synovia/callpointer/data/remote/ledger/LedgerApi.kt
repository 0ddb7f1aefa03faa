/*
 * Declares the Retrofit service for the remote ledger: two suspend reads and three suspend POST
 * writes, each taking the Authorization value as an explicit per-call header argument.
 */
package com.synovia.callpointer.data.remote.ledger

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface LedgerApi {
    /**
     * Both reads pin the same fixed dayPolicy query value in the path, so callers cannot choose a
     * different policy.
     */
    @GET("api/ledger/overview.php?dayPolicy=KST_0600_V1") suspend fun overview(@Header("Authorization") authorization: String): LedgerOverviewResponse
    @GET("api/ledger/day.php?dayPolicy=KST_0600_V1") suspend fun day(@Header("Authorization") authorization: String, @Query("date") date: String): LedgerDayResponse
    /**
     * Every write carries the static X-Ledger-Request header in addition to the caller's
     * Authorization.
     */
    @Headers("X-Ledger-Request: 1") @POST("api/ledger/update.php") suspend fun update(@Header("Authorization") authorization: String, @Body request: LedgerUpdateRequest): LedgerWriteResponse
    @Headers("X-Ledger-Request: 1") @POST("api/ledger/void.php") suspend fun void(@Header("Authorization") authorization: String, @Body request: VoidLedgerRequest): LedgerWriteResponse
    @Headers("X-Ledger-Request: 1") @POST("api/ledger/manual.php") suspend fun manual(@Header("Authorization") authorization: String, @Body request: ManualLedgerRequest): ManualLedgerResponse
}

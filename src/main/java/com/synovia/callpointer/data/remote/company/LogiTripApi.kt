/*
 * Declares the Retrofit calls for company lookup, trip completion, listing the caller's trips and
 * reading capabilities. Every call except capabilities sends the Authorization header that the
 * caller supplies.
 */
package com.synovia.callpointer.data.remote.company

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/** Logi-only trip API. */
interface LogiTripApi {

    /**
     * Retrofit leaves out a null name or phone from the query string.
     */
    @GET("api/trips/company.php")
    suspend fun company(
        @Header("Authorization") auth: String,
        @Query("name") name: String?,
        @Query("phone") phone: String?,
    ): CompanyResponse

    /**
     * Only the completion call carries the fixed X-Company-Request header.
     */
    @Headers("X-Company-Request: 1")
    @POST("api/trips/complete.php")
    suspend fun complete(
        @Header("Authorization") auth: String,
        @Body request: LogiCompletionRequest,
    ): TripResponse

    /**
     * A null cursor leaves out the parameter and asks for the first page.
     */
    @GET("api/trips/mine.php")
    suspend fun mine(
        @Header("Authorization") auth: String,
        @Query("cursor") cursor: Long? = null,
    ): TripResponse

    @GET("api/trips/capabilities.php")
    suspend fun capabilities(): TripCapabilities
}

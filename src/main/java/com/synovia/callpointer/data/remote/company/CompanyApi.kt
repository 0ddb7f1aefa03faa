/*
 * Declares suspending Retrofit endpoints for company search, details and reviews, each returning
 * the CompanyResponse envelope. Trip, own-review and write calls take the Authorization header
 * value exactly as the caller passes it.
 */
package com.synovia.callpointer.data.remote.company

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface CompanyApi {
    /**
     * Retrofit drops a null cursor from the query string, so leaving it null requests the first
     * page.
     */
    @GET("api/companies/search.php")
    suspend fun search(@Query("q") q: String, @Query("cursor") cursor: Long? = null): CompanyResponse

    @GET("api/companies/detail.php")
    suspend fun detail(@Query("id") id: Long): CompanyResponse

    @GET("api/companies/reviews.php")
    suspend fun reviews(@Query("id") id: Long, @Query("cursor") cursor: Long? = null): CompanyResponse

    @GET("api/companies/reviewable-trips.php")
    suspend fun trips(@Header("Authorization") auth: String, @Query("id") id: Long, @Query("cursor") cursor: Long? = null): CompanyResponse

    @GET("api/companies/my-reviews.php")
    suspend fun mine(@Header("Authorization") auth: String, @Query("id") id: Long, @Query("cursor") cursor: Long? = null): CompanyResponse

    /**
     * Both write endpoints also send a fixed X-Company-Request header and a ReviewRequest body.
     */
    @Headers("X-Company-Request: 1")
    @POST("api/company-reviews/create.php")
    suspend fun create(@Header("Authorization") auth: String, @Body body: ReviewRequest): CompanyResponse

    @Headers("X-Company-Request: 1")
    @POST("api/company-reviews/update.php")
    suspend fun update(@Header("Authorization") auth: String, @Body body: ReviewRequest): CompanyResponse
}

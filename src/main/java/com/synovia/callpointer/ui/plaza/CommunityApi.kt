/*
 * Retrofit interface for one community endpoint. Reads use GET with query parameters and writes
 * use POST with a JSON body; both send an Authorization header and get back a JSON object.
 */
package com.synovia.callpointer.ui.plaza

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface CommunityApi {
    @GET(value = "api/community/index.php")
    suspend fun read(@Header(value = "Authorization") auth: String, @QueryMap query: Map<String, String>): JsonObject
    @POST(value = "api/community/index.php")
    suspend fun write(@Header(value = "Authorization") auth: String, @Body body: JsonObject): JsonObject
}

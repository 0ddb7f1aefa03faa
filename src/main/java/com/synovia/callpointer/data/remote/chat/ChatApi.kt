/*
 * Declares the chat endpoints as Retrofit suspend calls, each returning a ChatResponse. Every call
 * except categories takes an Authorization header value from the caller. The three POST calls also
 * add a fixed X-Chat-Request header and share one ChatWrite body type, filling only the fields
 * each needs.
 */
package com.synovia.callpointer.data.remote.chat

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface ChatApi {
    @GET("api/chat/categories.php")
    suspend fun categories(): ChatResponse

    @GET("api/chat/unread-count.php")
    suspend fun unread(@Header("Authorization") auth: String): ChatResponse

    @GET("api/chat/thread-list.php")
    suspend fun list(@Header("Authorization") auth: String): ChatResponse

    /**
     * Fetches one thread's messages by id. The afterId value is sent as given, and nothing here
     * checks it.
     */
    @GET("api/chat/thread-detail.php")
    suspend fun detail(
        @Header("Authorization") auth: String,
        @Query("id") id: Long,
        @Query("afterId") after: Long
    ): ChatResponse

    @Headers("X-Chat-Request: 1")
    @POST("api/chat/thread-create.php")
    suspend fun create(@Header("Authorization") auth: String, @Body body: ChatWrite): ChatResponse

    @Headers("X-Chat-Request: 1")
    @POST("api/chat/message-send.php")
    suspend fun send(@Header("Authorization") auth: String, @Body body: ChatWrite): ChatResponse

    @Headers("X-Chat-Request: 1")
    @POST("api/chat/mark-read.php")
    suspend fun read(@Header("Authorization") auth: String, @Body body: ChatWrite): ChatResponse
}

/*
 * Retrofit interface for the ride endpoints, where every call suspends and decodes its reply into
 * RideResponseDto. Each method takes the Authorization header value as given by the caller and
 * sends it unchanged. The paths are relative, so they resolve against the base URL of the Retrofit
 * instance that builds this interface.
 */
package com.synovia.callpointer.data.remote.rides

import com.synovia.callpointer.data.remote.rides.dto.CloseRideRequestDto
import com.synovia.callpointer.data.remote.rides.dto.CreateRideRequestDto
import com.synovia.callpointer.data.remote.rides.dto.ParticipationRequestDto
import com.synovia.callpointer.data.remote.rides.dto.RideResponseDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface RidesApi {
    @GET("api/rides/list.php")
    suspend fun list(@Header("Authorization") authorization: String): RideResponseDto

    /**
     * The id goes in the query string, so detail(token, 42) requests api/rides/detail.php?id=42.
     */
    @GET("api/rides/detail.php")
    suspend fun detail(
        @Header("Authorization") authorization: String,
        @Query("id") id: Long,
    ): RideResponseDto

    @POST("api/rides/create.php")
    suspend fun create(
        @Header("Authorization") authorization: String,
        @Body request: CreateRideRequestDto,
    ): RideResponseDto

    /**
     * Join and leave send the same body shape, so only the path tells the server which action to
     * take.
     */
    @POST("api/rides/join.php")
    suspend fun join(
        @Header("Authorization") authorization: String,
        @Body request: ParticipationRequestDto,
    ): RideResponseDto

    @POST("api/rides/leave.php")
    suspend fun leave(
        @Header("Authorization") authorization: String,
        @Body request: ParticipationRequestDto,
    ): RideResponseDto

    @POST("api/rides/close.php")
    suspend fun close(
        @Header("Authorization") authorization: String,
        @Body request: CloseRideRequestDto,
    ): RideResponseDto

    /**
     * Delete reuses the close body, so its JSON carries only the ride id.
     */
    @POST("api/rides/delete.php")
    suspend fun delete(
        @Header("Authorization") authorization: String,
        @Body request: CloseRideRequestDto,
    ): RideResponseDto
}

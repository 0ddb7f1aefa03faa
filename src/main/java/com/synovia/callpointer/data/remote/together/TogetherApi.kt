package com.synovia.callpointer.data.remote.together

import com.google.gson.annotations.SerializedName
import com.synovia.callpointer.data.remote.rides.dto.RidePostDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Location sharing between drivers. Each call takes the complete Authorization header value.
 */
interface TogetherApi {
    @POST("api/together/location.php")
    suspend fun update(@Header("Authorization") authorization: String, @Body request: LocationUpdateDto): TogetherResponseDto

    @POST("api/together/stop.php")
    suspend fun stop(@Header("Authorization") authorization: String): TogetherResponseDto

    @GET("api/together/nearby.php")
    suspend fun nearby(
        @Header("Authorization") authorization: String,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("radiusMeters") radiusMeters: Int,
    ): TogetherResponseDto
}

data class LocationUpdateDto(
    @SerializedName("latitude") val latitude: Double,
    @SerializedName("longitude") val longitude: Double,
    @SerializedName("accuracy") val accuracy: Float,
)

data class TogetherResponseDto(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("users") val users: List<NearbyUserDto>? = null,
)

data class NearbyUserDto(
    @SerializedName("userId") val userId: Long? = null,
    @SerializedName("latitude") val latitude: Double? = null,
    @SerializedName("longitude") val longitude: Double? = null,
    @SerializedName("accuracy") val accuracy: Float? = null,
    @SerializedName("lastUpdatedSeconds") val lastUpdatedSeconds: Int? = null,
    @SerializedName("activeRidePost") val activeRidePost: RidePostDto? = null,
)

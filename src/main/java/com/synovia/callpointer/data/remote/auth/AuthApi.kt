/*
 * Declares Retrofit suspend endpoints for signup, login, session lookup and logout, each returning
 * the AuthResponseDto envelope. Signup and login send a JSON body, while me and logout pass an
 * Authorization header instead.
 */
package com.synovia.callpointer.data.remote.auth

import com.synovia.callpointer.data.remote.auth.dto.AuthResponseDto
import com.synovia.callpointer.data.remote.auth.dto.LoginRequestDto
import com.synovia.callpointer.data.remote.auth.dto.SignupRequestDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface AuthApi {
    @POST("api/auth/signup.php")
    suspend fun signup(@Body request: SignupRequestDto): AuthResponseDto

    @POST("api/auth/login.php")
    suspend fun login(@Body request: LoginRequestDto): AuthResponseDto

    /**
     * Retrofit leaves the header out when authorization is null.
     */
    @GET("api/auth/me.php")
    suspend fun me(@Header("Authorization") authorization: String?): AuthResponseDto

    @POST("api/auth/logout.php")
    suspend fun logout(@Header("Authorization") authorization: String?): AuthResponseDto
}

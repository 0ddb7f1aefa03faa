package com.synovia.callpointer.signal

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The AI simple ETA for LOGI calls. RetrofitProvider gives it a client with a 16 s call cap.
 */
interface SimpleEtaApi {
    @POST("api/ai/simple-eta.php")
    suspend fun estimate(@Header("Authorization") auth: String, @Body body: SimpleEtaRequest): SimpleEtaResult
}

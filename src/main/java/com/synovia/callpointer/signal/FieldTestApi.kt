package com.synovia.callpointer.signal

import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Field test uploads: queued events with a heartbeat; the answer acknowledges rows by
 * clientUuid and revisionAt.
 */
interface FieldTestApi {
    @POST("api/field-test/batch.php")
    suspend fun batch(@Header("Authorization") auth: String, @Body body: FieldTestBatch): FieldTestBatchResponse
}

data class FieldTestBatch(
    val install: String,
    val enabled: Boolean,
    val since: Long,
    val heartbeat: Map<String, Any?>,
    val events: List<JsonObject>,
)

data class FieldTestBatchResponse(
    val success: Boolean = false,
    val accepted: List<FieldTestAccepted> = emptyList(),
)

data class FieldTestAccepted(val clientUuid: String, val revisionAt: Long)

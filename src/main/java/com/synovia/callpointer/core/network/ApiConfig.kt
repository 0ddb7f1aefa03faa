package com.synovia.callpointer.core.network

/**
 * 대리 콜포인터 백엔드 API 기본 설정.
 */
object ApiConfig {
    /**
     * Must end with a slash, because Retrofit rejects a base URL whose path lacks one. The system
     * property `callpointer.baseUrl` points it at another backend, such as the local stand-in.
     */
    val BASE_URL: String = System.getProperty("callpointer.baseUrl") ?: "https://backend.example/"
    const val CONNECT_TIMEOUT_SECONDS: Long = 10L
    const val READ_TIMEOUT_SECONDS: Long = 30L
}

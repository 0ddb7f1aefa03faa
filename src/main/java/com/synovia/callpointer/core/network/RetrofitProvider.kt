/*
 * Lazily builds one shared OkHttp client and Retrofit instance and hands out typed API proxies
 * created from them, all using the base URL from ApiConfig and the Gson converter. Most proxies
 * share the base client, whose interceptor chain starts with LiveTestNetworkFence. simpleEtaApi
 * and ledgerFeedbackApi get clients derived with newBuilder, which keep that interceptor and the
 * connect timeout but change the other timeouts and turn off connection-failure retry. Nothing is
 * built until a property is first read, and Kotlin's default lazy is synchronized, so concurrent
 * first reads build each value once.
 */
package com.synovia.callpointer.core.network

import com.synovia.callpointer.data.remote.PlacesApi
import com.synovia.callpointer.data.remote.ai.AiAdviceApi
import com.synovia.callpointer.data.remote.ai.LedgerFeedbackApi
import com.synovia.callpointer.data.remote.auth.AuthApi
import com.synovia.callpointer.data.remote.chat.ChatApi
import com.synovia.callpointer.data.remote.company.CompanyApi
import com.synovia.callpointer.data.remote.company.LogiTripApi
import com.synovia.callpointer.data.remote.ledger.LedgerApi
import com.synovia.callpointer.data.remote.rides.RidesApi
import com.synovia.callpointer.data.remote.search.SearchPlacesApi
import com.synovia.callpointer.data.remote.together.TogetherApi
import com.synovia.callpointer.livetest.LiveTestNetworkFence
import com.synovia.callpointer.signal.FieldTestApi
import com.synovia.callpointer.signal.RouteTimeApi
import com.synovia.callpointer.signal.SimpleEtaApi
import com.synovia.callpointer.ui.plaza.CommunityApi

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 싱글턴. 모든 Api 인터페이스의 진입점.
 *
 * - Gson Converter 사용.
 */
object RetrofitProvider {

    /**
     * Being an application interceptor, LiveTestNetworkFence sees every call made through this
     * client and through every client derived from it with newBuilder.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(LiveTestNetworkFence())
            .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit.Builder.baseUrl throws IllegalArgumentException when the URL path lacks a trailing
     * slash, so a bad override surfaces on the first API access.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * 단순 ETA 전용 client: callTimeout 16s + retryOnConnectionFailure=false.
     */
    private val simpleEtaOkHttpClient: OkHttpClient by lazy {
        // The derived client shares the base client's connection pool and dispatcher, keeps its 30
        // s read timeout, and adds a 16 s cap on the whole call.
        okHttpClient.newBuilder()
            .retryOnConnectionFailure(false)
            .callTimeout(16, TimeUnit.SECONDS)
            .build()
    }

    /**
     * retrofit.newBuilder keeps the base URL and converter and swaps only the client.
     */
    val simpleEtaApi: SimpleEtaApi by lazy {
        retrofit.newBuilder()
            .client(simpleEtaOkHttpClient)
            .build()
            .create(SimpleEtaApi::class.java)
    }
    /**
     * Each proxy is created on first access and the same instance is returned afterwards.
     */
    val routeTimeApi: RouteTimeApi by lazy { retrofit.create(RouteTimeApi::class.java) }
    val communityApi: CommunityApi by lazy { retrofit.create(CommunityApi::class.java) }
    val fieldTestApi: FieldTestApi by lazy { retrofit.create(FieldTestApi::class.java) }
    val placesApi: PlacesApi by lazy { retrofit.create(PlacesApi::class.java) }
    val authApi: AuthApi by lazy { retrofit.create(AuthApi::class.java) }
    val logiTripApi: LogiTripApi by lazy { retrofit.create(LogiTripApi::class.java) }
    val ledgerApi: LedgerApi by lazy { retrofit.create(LedgerApi::class.java) }
    val companyApi: CompanyApi by lazy { retrofit.create(CompanyApi::class.java) }
    val chatApi: ChatApi by lazy { retrofit.create(ChatApi::class.java) }
    val searchPlacesApi: SearchPlacesApi by lazy { retrofit.create(SearchPlacesApi::class.java) }
    val ridesApi: RidesApi by lazy { retrofit.create(RidesApi::class.java) }
    val togetherApi: TogetherApi by lazy { retrofit.create(TogetherApi::class.java) }
    val aiAdviceApi: AiAdviceApi by lazy { retrofit.create(AiAdviceApi::class.java) }

    /** 별도 client: readTimeout 40s, callTimeout 45s, 재시도 없음. */
    val ledgerFeedbackApi: LedgerFeedbackApi by lazy {
        // Built inline, so this client exists only once ledgerFeedbackApi is read; a response that
        // pauses 35 s between bytes succeeds here but would fail under the shared 30 s read
        // timeout.
        retrofit.newBuilder()
            .client(
                okHttpClient.newBuilder()
                    .readTimeout(40, TimeUnit.SECONDS)
                    .callTimeout(45, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                    .build()
            )
            .build()
            .create(LedgerFeedbackApi::class.java)
    }
}

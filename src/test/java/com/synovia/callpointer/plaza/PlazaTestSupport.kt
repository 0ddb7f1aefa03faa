package com.synovia.callpointer.plaza

import android.os.Looper
import com.synovia.callpointer.core.network.ApiConfig
import com.synovia.callpointer.data.remote.company.CompanyApi
import com.synovia.callpointer.data.remote.company.LogiCompletionRequest
import com.synovia.callpointer.data.remote.company.LogiTripApi
import com.synovia.callpointer.stubs.backend.BackendStub
import com.synovia.callpointer.testing.TestBackend
import com.synovia.callpointer.ui.plaza.CommunityApi
import com.synovia.callpointer.ui.plaza.CommunityDraftStore
import com.synovia.callpointer.ui.plaza.CommunityViewModel
import com.synovia.callpointer.ui.plaza.CompanyViewModel
import com.synovia.callpointer.ui.plaza.command
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** An account of the stand-in: its user id and bearer token. */
class Account(val id: Long, val token: String)

/** Builds the app's APIs as RetrofitProvider does, against the stand-in, and makes accounts in it. */
object Plaza {
    private val ids = AtomicLong(System.nanoTime() % 1_000_000_000)

    fun retrofit(baseUrl: String = TestBackend.stub.baseUrl.also { check(ApiConfig.BASE_URL == it) }): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(OkHttpClient.Builder().connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun account(stub: BackendStub = TestBackend.stub): Account {
        val id = ids.incrementAndGet()
        return Account(id, "token-$id").also { stub.community.accounts[it.token] = id }
    }

    fun community(account: Account, drafts: File = Files.createTempDirectory("community").toFile(), api: CommunityApi = retrofit().create(CommunityApi::class.java)) =
        CommunityViewModel(api, { account.token }, CommunityDraftStore(drafts, account.id), account.id)

    fun company(account: Account) = CompanyViewModel(retrofit().create(CompanyApi::class.java)) { account.token }

    /** A LOGI trip completed as the signal's completion report sends it; returns the company's id. */
    fun complete(account: Account, company: String, phone: String): Long = runBlocking {
        val request = LogiCompletionRequest("call-${System.nanoTime()}", "강남역", "분당", 30000, 6000, 1L, System.currentTimeMillis(), "SUCCESS_ALERT", company, phone)
        retrofit().create(LogiTripApi::class.java).complete("Bearer ${account.token}", request).trip!!.companyId!!
    }

    /** Writes a post as the editor does. */
    fun post(model: CommunityViewModel, title: String, body: String, type: String = "FREE") {
        model.startDraft(command("post").apply { addProperty("type", type); addProperty("title", title); addProperty("body", body) })
        model.submitDraft {}
        idle(model)
    }

    /** Runs the main looper until the condition holds (requests resume on it). */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun idle(model: CommunityViewModel) = await { !model.state.value.busy }
    fun idle(model: CompanyViewModel) = await { !model.state.value.busy }
}

/*
 * An OkHttp interceptor that counts each request in LiveTestFence while it runs, so enter refuses
 * to switch modes mid-request.
 */
package com.synovia.callpointer.livetest

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class LiveTestNetworkFence : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            LiveTestFence.acquire()
        } catch (error: IllegalStateException) {
            // The IOException keeps the fence error as its cause, and its message is one that
            // preservesSession looks for.
            throw IOException("LOCAL_TEST_NETWORK_BLOCKED", error)
        }
        try {
            return chain.proceed(chain.request())
        } finally {
            // Runs even when proceed throws; otherwise the request count stays raised and every
            // later enter fails its check.
            LiveTestFence.release()
        }
    }
}

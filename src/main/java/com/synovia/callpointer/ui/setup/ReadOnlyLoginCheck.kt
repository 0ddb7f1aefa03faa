/*
 * Maps a read-only login check onto LoginReadiness by reading a token, resolving it to a user id
 * through me, and comparing that id with the expected one. Isolation is rechecked after the lookup
 * and in every failure branch, so it overrides the other results.
 */
package com.synovia.callpointer.ui.setup

import com.synovia.callpointer.domain.repository.AuthErrorKind
import com.synovia.callpointer.domain.repository.AuthException
import java.util.concurrent.CancellationException

class ReadOnlyLoginCheck(private val isolated: () -> Boolean, private val token: suspend () -> String?, private val me: suspend (String) -> Long) {
    suspend fun check(expectedUser: Long): LoginReadiness {
        if (isolated()) return LoginReadiness.ISOLATED
        // Cancellation is rethrown rather than reported as SERVER, so coroutine cancellation still
        // propagates.
        return try {
            // A null token ends with OWNER_UNAVAILABLE, and me is never called.
            token()?.let { ready ->
                val user = me(ready)
                when {
                    isolated() -> LoginReadiness.ISOLATED
                    // the token is read again so an account switch during the lookup is noticed
                    token() == ready && user == expectedUser -> LoginReadiness.VALID
                    else -> LoginReadiness.OWNER_CHANGED
                }
            } ?: LoginReadiness.OWNER_UNAVAILABLE
        }
        catch (failure: CancellationException) { throw failure }
        catch (failure: AuthException) { if (isolated()) LoginReadiness.ISOLATED else when (failure.kind) { AuthErrorKind.UNAUTHORIZED -> LoginReadiness.REJECTED; AuthErrorKind.NETWORK -> LoginReadiness.NETWORK; else -> LoginReadiness.SERVER } }
        catch (_: Exception) { if (isolated()) LoginReadiness.ISOLATED else LoginReadiness.SERVER }
    }
}

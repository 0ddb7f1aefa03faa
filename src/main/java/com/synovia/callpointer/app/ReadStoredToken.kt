package com.synovia.callpointer.app

import android.content.Context
import com.synovia.callpointer.core.auth.TokenStorage

internal suspend fun readStoredToken(context: Context): String? {
    // TokenStorage always gets the application context, whatever context the caller passes.
    return TokenStorage(context.applicationContext).readToken()
}

/*
 * Stand-in for Play services' identity API (com.google.android.gms.auth.api.identity): the
 * phone-number hint needs the Play services app, which isn't here, so this client has no number to
 * offer. The hint request fails, as it does on a device without one, and the app's own fallback
 * (typing the number) runs. Only the members the app calls exist.
 */
package com.google.android.gms.auth.api.identity

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.tasks.Task

object Identity {
    @JvmStatic
    fun getSignInClient(activity: Activity): SignInClient = SignInClient(activity)
}

class GetPhoneNumberHintIntentRequest private constructor() {
    class Builder {
        fun build() = GetPhoneNumberHintIntentRequest()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class SignInClient internal constructor(private val activity: Activity) {
    /** Fails: no phone number is known on this device. */
    fun getPhoneNumberHintIntent(request: GetPhoneNumberHintIntentRequest): Task<PendingIntent> =
        Task<PendingIntent>().apply { setException(IllegalStateException("no phone number hint on ${activity.packageName}")) }

    /** Reads the number a hint result carries; with no hint shown there is none, so this throws. */
    fun getPhoneNumberFromIntent(data: Intent?): String =
        data?.getStringExtra(EXTRA_PHONE_NUMBER) ?: throw IllegalStateException("no phone number in the result")

    private companion object {
        const val EXTRA_PHONE_NUMBER = "phone_number_hint_result"
    }
}

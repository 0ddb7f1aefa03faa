/*
 * Says whether a failed save may be retried or needs the user.
 */
package com.synovia.callpointer.signal

internal enum class LogiSaveFailureDisposition {
    RETRY,
    REQUIRE_USER_ACTION
}

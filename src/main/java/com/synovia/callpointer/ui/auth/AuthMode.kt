/*
 * Selects which credential form, login or signup, the signed-out screen shows.
 */
package com.synovia.callpointer.ui.auth

internal enum class AuthMode {
    LOGIN,
    SIGNUP,
}

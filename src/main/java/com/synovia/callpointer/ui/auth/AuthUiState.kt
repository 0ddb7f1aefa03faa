/*
 * Auth screen states: session restore pending, signed out with form mode and submit status, or
 * signed in with a user.
 */
package com.synovia.callpointer.ui.auth

import com.synovia.callpointer.domain.model.AuthUser

internal sealed interface AuthUiState {
    data object Checking : AuthUiState

    data class SignedOut(
        val mode: AuthMode = AuthMode.LOGIN,
        val submitting: Boolean = false,
        val errorMessage: String? = null,
    ) : AuthUiState

    data class SignedIn(val user: AuthUser) : AuthUiState
}

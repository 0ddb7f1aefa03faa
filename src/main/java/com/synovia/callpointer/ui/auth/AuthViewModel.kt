/*
 * Publishes one AuthUiState through a StateFlow, starting at Checking until the saved session is
 * restored. Login and signup validate input locally and report the first problem as a SignedOut
 * error without calling the session manager. Valid input goes through submit, which marks the form
 * as submitting, awaits the session call and ends at SignedIn or a SignedOut error message. Logout
 * resets to SignedOut whatever the server returns.
 */
package com.synovia.callpointer.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.synovia.callpointer.core.auth.AuthSessionManager
import com.synovia.callpointer.domain.model.AuthUser
import com.synovia.callpointer.domain.repository.AuthErrorKind
import com.synovia.callpointer.domain.repository.AuthException

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class AuthViewModel(
    private val sessionManager: AuthSessionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Checking)
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val user = sessionManager.restoreSession()
            // A null user from restore means there is no saved session, so the login form is
            // shown.
            _uiState.value = user?.let(AuthUiState::SignedIn) ?: AuthUiState.SignedOut()
        }
    }

    fun showLogin() {
        _uiState.value = AuthUiState.SignedOut(mode = AuthMode.LOGIN)
    }

    fun showSignup() {
        _uiState.value = AuthUiState.SignedOut(mode = AuthMode.SIGNUP)
    }

    fun login(loginId: String, password: String) {
        // Only the first failing check is reported, login ID before password: an ID of "ab" shows
        // the ID error even when the password is empty.
        val validationError = AuthInputValidator.loginIdError(loginId)
            ?: AuthInputValidator.passwordError(password)
        if (validationError != null) {
            _uiState.value = AuthUiState.SignedOut(mode = AuthMode.LOGIN, errorMessage = validationError)
            return
        }
        submit(AuthMode.LOGIN) {
            sessionManager.login(AuthInputValidator.normalizeLoginId(loginId), password)
        }
    }

    fun signup(loginId: String, password: String, passwordConfirm: String) {
        val validationError = AuthInputValidator.loginIdError(loginId)
            ?: AuthInputValidator.passwordError(password)
            ?: password.takeIf { it != passwordConfirm }?.let { "비밀번호가 일치하지 않습니다." }
        if (validationError != null) {
            _uiState.value = AuthUiState.SignedOut(mode = AuthMode.SIGNUP, errorMessage = validationError)
            return
        }
        submit(AuthMode.SIGNUP) {
            sessionManager.signup(
                loginId = AuthInputValidator.normalizeLoginId(loginId),
                password = password,
                passwordConfirm = passwordConfirm,
            )
        }
    }

    fun logout() {
        if (_uiState.value !is AuthUiState.SignedIn) return
        viewModelScope.launch {
            _uiState.value = AuthUiState.Checking
            // Any logout failure is swallowed, so the screen always ends signed out locally.
            runCatching { sessionManager.logout() }
            _uiState.value = AuthUiState.SignedOut()
        }
    }

    private fun submit(
        mode: AuthMode,
        request: suspend () -> AuthUser,
    ) {
        // Ignore repeated submissions while a request is in flight.
        if ((_uiState.value as? AuthUiState.SignedOut)?.submitting == true) return
        viewModelScope.launch {
            // Setting submitting first makes the guard above reject further taps, and it clears
            // any earlier error message.
            _uiState.value = AuthUiState.SignedOut(mode = mode, submitting = true)
            try {
                _uiState.value = AuthUiState.SignedIn(request())
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (exception: AuthException) {
                _uiState.value = AuthUiState.SignedOut(
                    mode = mode,
                    submitting = false,
                    errorMessage = exception.userMessage(mode),
                )
            } catch (_: Exception) {
                _uiState.value = AuthUiState.SignedOut(
                    mode = mode,
                    submitting = false,
                    errorMessage = "서버에 연결할 수 없습니다.",
                )
            }
        }
    }

    /**
     * Maps domain error kinds to form text; this when expression needs a branch for every
     * AuthErrorKind value.
     */
    private fun AuthException.userMessage(mode: AuthMode): String =
        when (kind) {
            AuthErrorKind.INVALID_INPUT -> message
            AuthErrorKind.DUPLICATE_LOGIN_ID -> "이미 사용 중인 아이디입니다."
            // On login, bad credentials get one generic message that does not say which field was
            // wrong; during signup the exception's own message is shown.
            AuthErrorKind.INVALID_CREDENTIALS,
            AuthErrorKind.UNAUTHORIZED -> if (mode == AuthMode.LOGIN) {
                "아이디 또는 비밀번호를 확인해주세요."
            } else {
                message
            }
            AuthErrorKind.NETWORK,
            AuthErrorKind.SERVER -> "서버에 연결할 수 없습니다."
        }
}

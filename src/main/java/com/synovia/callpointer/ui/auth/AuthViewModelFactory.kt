/*
 * Builds AuthViewModel instances for a ViewModelProvider and hands each one the session manager
 * this factory holds; a request for any other class fails with IllegalArgumentException.
 */
package com.synovia.callpointer.ui.auth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synovia.callpointer.core.auth.AuthSessionManager
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.repository.AuthRepositoryImpl

class AuthViewModelFactory(
    context: Context
) : ViewModelProvider.Factory {

    /**
     * Made once per factory, so all AuthViewModels from this factory share it; passing
     * applicationContext keeps TokenStorage from holding an Activity.
     */
    private val sessionManager = AuthSessionManager(
        AuthRepositoryImpl(RetrofitProvider.authApi),
        TokenStorage(context.applicationContext)
    )

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for AuthViewModel or one of its supertypes passes, which is what the unchecked
        // cast below relies on.
        if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
            return AuthViewModel(sessionManager) as T
        }

        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

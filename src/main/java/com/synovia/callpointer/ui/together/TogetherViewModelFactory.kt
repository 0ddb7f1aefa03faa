/*
 * Builds the together view model from rides and location repositories that use the shared Retrofit
 * APIs, plus preferences keyed by userId. Only TogetherViewModel, or a type it can be assigned to,
 * is supported. Any other class throws.
 */
package com.synovia.callpointer.ui.together

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.contact.TogetherConsentPreferences
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.data.repository.RidesRepositoryImpl
import com.synovia.callpointer.data.repository.TogetherLocationRepositoryImpl

class TogetherViewModelFactory(
    context: Context,
    private val userId: Long
) : ViewModelProvider.Factory {
    /**
     * It keeps the application context, so the factory never holds an activity context.
     */
    private val appContext = context.applicationContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TogetherViewModel::class.java)) {
            // Each call builds new repositories and preferences, and each repository gets its own
            // TokenStorage instance.
            return TogetherViewModel(
                repository = RidesRepositoryImpl(RetrofitProvider.ridesApi, TokenStorage(appContext)),
                contactPreferences = ContactPreferences(appContext, userId),
                locationRepository = TogetherLocationRepositoryImpl(
                    RetrofitProvider.togetherApi,
                    TokenStorage(appContext)
                ),
                consentPreferences = TogetherConsentPreferences(appContext, userId)
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}

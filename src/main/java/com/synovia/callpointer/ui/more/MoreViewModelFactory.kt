/*
 * Builds a MoreViewModel for one user id, creating per-user contact and consent preferences and a
 * places sync repository over the places API and place DAO on each create call. The application
 * context, database instance and one AppPreferences are made once per factory, and that
 * AppPreferences object is passed to both the view model and the repository.
 */
package com.synovia.callpointer.ui.more

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.synovia.callpointer.core.contact.ContactPreferences
import com.synovia.callpointer.core.contact.TogetherConsentPreferences
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.repository.PlacesSyncRepositoryImpl
import com.synovia.callpointer.domain.repository.PlacesSyncRepository
import kotlin.reflect.KClass

class MoreViewModelFactory(
    context: Context,
    private val userId: Long
) : ViewModelProvider.Factory {
    /**
     * The application context is kept instead of the given one, so the factory holds no reference
     * to an activity's context.
     */
    private val appContext = context.applicationContext
    private val database = CallPointerDatabase.getInstance(appContext)
    private val appPreferences = AppPreferences(appContext)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom lets through MoreViewModel and its supertypes such as ViewModel, which
        // makes the unchecked cast below hold; any other class throws.
        if (!modelClass.isAssignableFrom(MoreViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }

        return MoreViewModel(
            contactPreferences = ContactPreferences(appContext, userId),
            consentPreferences = TogetherConsentPreferences(appContext, userId),
            appPreferences = appPreferences,
            placesSyncRepository = PlacesSyncRepositoryImpl(
                placesApi = RetrofitProvider.placesApi,
                placeDao = database.placeDao(),
                appPreferences = appPreferences
            ),
            observePlaceCount = database.placeDao().observeActivePlaceCount()
        ) as T
    }
}

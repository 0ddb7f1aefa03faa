/*
 * Builds the HomeViewModel for ViewModelProvider. The factory keeps one application context,
 * database and AppPreferences for its whole lifetime. Each create call wires four repositories
 * from these and the RetrofitProvider APIs, then passes them to the view model. The places
 * repository and the sync repository both take placeDao from the same database, so the sync
 * repository writes through the same DAO the places repository reads from. Any other requested
 * class ends in an exception.
 */
package com.synovia.callpointer.ui.home

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.synovia.callpointer.core.auth.TokenStorage
import com.synovia.callpointer.core.network.RetrofitProvider
import com.synovia.callpointer.core.preferences.AppPreferences
import com.synovia.callpointer.data.local.CallPointerDatabase
import com.synovia.callpointer.data.local.PlaceDao
import com.synovia.callpointer.data.remote.PlacesApi
import com.synovia.callpointer.data.remote.ai.AiAdviceApi
import com.synovia.callpointer.data.remote.search.SearchPlacesApi
import com.synovia.callpointer.data.repository.PlacesRepositoryImpl
import com.synovia.callpointer.data.repository.PlacesSyncRepositoryImpl
import com.synovia.callpointer.data.repository.ReturnAdviceRepositoryImpl
import com.synovia.callpointer.data.repository.SearchPlacesRepositoryImpl
import com.synovia.callpointer.domain.repository.PlacesRepository
import com.synovia.callpointer.domain.repository.PlacesSyncRepository
import com.synovia.callpointer.domain.repository.ReturnAdviceRepository
import com.synovia.callpointer.domain.repository.SearchPlacesRepository

/**
 * HomeViewModel 생성을 담당하는 팩토리
 */
class HomeViewModelFactory(context: Context) : ViewModelProvider.Factory {

    /**
     * Taking the application context means the objects this factory keeps do not retain the
     * passed-in context, such as an Activity.
     */
    private val appContext = context.applicationContext

    private val database = CallPointerDatabase.getInstance(appContext)

    /**
     * This one instance goes to both the sync repository and the view model, so they share a
     * single preferences object.
     */
    private val appPreferences = AppPreferences(appContext)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true for HomeViewModel itself or any supertype of it, which is what
        // makes the unchecked cast to T below hold.
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            val placesRepository = PlacesRepositoryImpl(
                placeDao = database.placeDao()
            )

            val placesSyncRepository = PlacesSyncRepositoryImpl(
                placesApi = RetrofitProvider.placesApi,
                placeDao = database.placeDao(),
                appPreferences = appPreferences,
            )

            val searchPlacesRepository = SearchPlacesRepositoryImpl(
                searchPlacesApi = RetrofitProvider.searchPlacesApi,
            )
            // A new TokenStorage is built on each create call rather than kept as a factory field.
            val returnAdviceRepository = ReturnAdviceRepositoryImpl(
                api = RetrofitProvider.aiAdviceApi,
                tokenStorage = TokenStorage(appContext),
            )

            return HomeViewModel(
                placesRepository = placesRepository,
                placesSyncRepository = placesSyncRepository,
                searchPlacesRepository = searchPlacesRepository,
                returnAdviceRepository = returnAdviceRepository,
                appPreferences = appPreferences,
            ) as T
        }
        // Requests for any class that HomeViewModel cannot be assigned to fail here instead of
        // returning a wrong type.
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
